/*
 * Keeps an ordered list of drawn visuals (strokes, vessels, arrows, text and the like) and hands
 * out filtered copies of it by class. Every typed getter goes through get(Class), so results keep
 * drawing order and include subclasses. save writes the panel's root artery and then each stroke
 * to a text file. load reads the file back, rebuilds only the blocks that begin with a "stroke"
 * line, and swaps in the new list once the read succeeds. Some methods assign a new list while
 * others edit the current one in place, which matters when two records share a list after set.
 */
package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

//記録(ストローク）
public class Record implements Serializable {
    String filename;
    //ストローク，額縁，円弧等のvisual objectsを格納するArrayList
    private ArrayList visuals = new ArrayList();

    public Record() {
    }

    //ファイルからのロード
    public Record(String path, String filename) {
        // Drops the last four characters of the name before loading the full path, so "heart.txt"
        // is kept as "heart"; a name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        this.filename = filename.substring(0,filename.length() - 4);
        load(path + filename);
    }

    //ストローク，額縁
    public Record(ArrayList strokes, ArrayList areas) {
        visuals = Util.connectArrayList(areas, strokes);
    }

    public Record(ArrayList _visuals) {
        visuals = Util.duplicateArrayList(_visuals);
    }

    //コピー
    public void set(Record record) {
        // Shares the other record's list rather than copying it, so later add or remove calls on
        // either record are seen by both, until one of them assigns itself a new list.
        visuals = record.visuals;
    }
    
    //ストロークを加える
    public void addStroke(Stroke stroke) {
        visuals.add(stroke);
    }

    //ストロークを加える
    public void add(Visual visual) {
        visuals.add(visual);
    }

    //配列を加える
    public void addAll(ArrayList vs) {
        visuals.addAll(vs);
    }

    //ストロークを削除する
    public void remove(Visual visual) {
        visuals.remove(visual);
    }

    //ストロークを返す
    public ArrayList getStrokes(){
        return get(Stroke.class);
    }

    //サークルを返す
    public ArrayList getVessels(){
        return get(Vessel.class);
    }
    //背景Arteryをかえす
    public ArrayList getArteries() {
        return get(Artery.class);
    }
    //Textを返す
    public ArrayList getTexts(){
        return get(Text.class);
    }
    //Arrowを返す
    public ArrayList getArrows(){
        return get(Arrow.class);
    }
    //アノテーション付きのArrow
    public ArrayList getAnnotateArrows(){
        return get(AnnotateArrow.class);
    }
    public ArrayList getCoraterals(){
        return get(Corateral.class);
    }
    public ArrayList getBypasses(){
        return get(Bypass.class);
    }
    public ArrayList getStents(){
        return get(Stent.class);
    }
    //指定されたクラスのstrokeを返す
    public ArrayList get(Class classname) {
        // isInstance matches subclasses too, and the result is a fresh list, so removing from it
        // leaves this record unchanged.
        ArrayList results = new ArrayList();
        for (int i = 0; i < visuals.size(); i++) {
            Visual visual = (Visual) visuals.get(i);
            if (classname.isInstance(visual)){
                results.add(visual);
            }
        }
        return results;
    }
    //最後にかかれたストロークを返す
    public Stroke getLastStroke() {
        // Walks backwards from the newest entry, skipping visuals that are not strokes; returns
        // null when the list holds no Stroke.
        for (int i = visuals.size() - 1; i >= 0; i--){
            Visual stroke = (Visual)visuals.get(i);
            if(stroke instanceof Stroke)
                return (Stroke)stroke;
        }
        return null;
    }

    //配列を加える
    public void addStrokes(ArrayList _strokes) {
        visuals = Util.appendArrayList(visuals, _strokes);
    }

    //配列を削除する
    public void removeStrokes(ArrayList _strokes) {
        for (int i = 0; i < _strokes.size(); i++){
            // Each element must be a Stroke or a ClassCastException stops the loop part way;
            // ArrayList.remove drops only the first equal entry for each element.
            Stroke stroke = (Stroke) _strokes.get(i);
            visuals.remove(stroke);
        }
    }

    //一つ削除する
    public void removeStroke(Stroke stroke) {
        visuals.remove(stroke);
    }

    //すべて削除する
    public void clear(){
        // Assigns a new list instead of emptying the old one, so a record sharing the old list
        // through set keeps its contents.
        visuals = new ArrayList();
    }

    //折れ線のリストを返す
    public ArrayList getChains(){
        ArrayList chains = new ArrayList();
        for(int i = 0; i < visuals.size();i++){
            Stroke stroke = (Stroke) visuals.get(i);
        }
        return chains;

    }

    //コピーを返す
    public Record get_duplicated(){
        ArrayList new_visuals = new ArrayList();
        for(int i = 0; i < visuals.size(); i++){
            Visual visual = (Visual) visuals.get(i);
            // Only strokes are duplicated; every other visual goes into the copy as the same
            // object.
            new_visuals.add(visual instanceof Stroke ? ((Stroke)visual).get_duplicated() : visual);
        }
        return new Record(new_visuals);
   }

    //セーブする
    public void save(String filename) {
        System.out.print("SAVE : "+ filename + "\n");

        // try-with-resources closes the file even on error, and an IOException is rethrown
        // unchecked with the file name.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
            
            //ストロークの取得
            ArrayList strokes = getStrokes();
            
            //背景Arteryの保存
            DrawPanel.getInstance().rootArtery.save(out);
            
            // After the artery, which comes from the panel singleton rather than from this list,
            // only Stroke entries are written; other visuals held here are not saved.
            for (int i = 0; i < strokes.size(); i++){
                Stroke stroke = (Stroke) strokes.get(i);
                stroke.save(out);
            }
            
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + filename, e);
        }
        
    }

    //ロードする
    public void load(String filename) {
        System.out.print("LOAD : "+ filename + "\n");

        //ストローク
        ArrayList strokes = new ArrayList();
        ArrayList areas = new ArrayList();
        
        // 読み取りモードの設定
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            
            // 終了するまで繰り返し
            while (true) {
                // 一行読み取る
                String line = in.readLine();
                // 終了していたら抜け出る
                if (line == null)
                    break;
                
                // Stroke.load reads the stroke's own lines from the same reader, so the loop
                // resumes after that block; any line not starting with "stroke" is skipped.
                if (line.startsWith("stroke")){
                    Stroke stroke = new Stroke();
                    stroke.load(in);
                    strokes.add(stroke);
                    
                }
            }
                    
            // The list is replaced only after the whole file is read, so a read failure leaves the
            // previous visuals in place; areas is always empty here.
            visuals = Util.connectArrayList(areas, strokes);
            
        } catch (IOException e) {
            throw new IllegalStateException("cannot load " + filename, e);
        }
    }
}
