package board;

import java.io.Serializable;

//
// Visual:描画・空間位置情報
//
public class Visual implements Serializable{
}
