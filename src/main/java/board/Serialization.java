/*
 * Saves one object to a file with Java serialization and reads it back. The stream is closed
 * either way, and any I/O or class-loading failure is rethrown as an IllegalStateException that
 * names the file.
 */
package board;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

//Java の直列化によるオブジェクトの保存・読み込み
public class Serialization {

    //失敗は非検査例外として呼び出し側へ
    public static void save(String filename, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename))) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + filename, e);
        }
    }

    //失敗は非検査例外として呼び出し側へ
    public static Object load(String filename) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename))) {
            // Returns the whole object graph stored in the file as a plain Object, so the caller
            // must cast it.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot load " + filename, e);
        }
    }
}
