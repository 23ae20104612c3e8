/*
 * Carries one feedback submission: the login token, a contact, the message text and a list of
 * image strings, each set by its own setter; the class has no getters.
 */
package setting;

import java.util.List;

public class FeedbakSubmit {

    private String token;
    private String contact;
    private String content;
    private List<String> images;

    public void setToken(String token) {
        this.token = token;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
