package UI;

public final class TitleSet{
    String title = null;
    String subtitle = null;
    String caption = null;

    public TitleSet(String m, String s, String c){
        caption = c;
        subtitle = s;
        title = m;
    }
}
