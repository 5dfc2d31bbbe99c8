/*
 * A piece of text at an integer position; delete removes it from the panel's record.
 */
package board;

import java.io.Serializable;

public class Text extends Visual implements Serializable{
    public String s;
    public int x, y;
    Text(){
    }
    void delete(){
        DrawPanel.getInstance().record.remove(this);
    }
    
}
