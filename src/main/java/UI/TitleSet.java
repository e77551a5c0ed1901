/*
 * Groups three name strings, small, medium and large, that are passed together to image loading
 * calls.
 */
package UI;

public final class TitleSet{
    String small = null;
    String medium = null;
    String large = null;

    public TitleSet(String small, String medium, String large){
        this.large = large;
        this.medium = medium;
        this.small = small;
    }
}
