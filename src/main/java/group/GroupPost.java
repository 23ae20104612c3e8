/*
 * Mutable pair of a string id and an int position, with a getter and setter for each; position
 * defaults to 0.
 */
package group;

public class GroupPost {

    private String id;
    private int position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
