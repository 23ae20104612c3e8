/*
 * Two shared constants: a directory name and an integer size.
 */
package glide;

public class GlideCatchConfig {

    public final static String GLIDE_CARCH_DIR = "image_catch";
    public final static int GLIDE_CATCH_SIZE = 15 * 10000 * 1000;
}
