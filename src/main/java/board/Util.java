/*
 * Static helpers over raw ArrayLists for copying, reversing, set-like subtraction, merging,
 * membership tests and sorting, plus a non-negative modulo and writers that dump a matrix or lines
 * of text to a file. Membership tests go through ArrayList.contains and so compare by equals. The
 * reverse, duplicate, subtract, stitch, connect and sort helpers return new lists, while the
 * append helpers add to and return their first argument.
 */
package board;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Util {
    public static ArrayList reverseArrayList(ArrayList vector){
        ArrayList new_vector = new ArrayList();
        int size = vector.size();
        for(int i=0; i<size; i++)
            new_vector.add(vector.get(size-i-1));
        return new_vector;
    }
    /**
     * Shallow copy: the list is new, but its elements are shared.
     */
    public static ArrayList duplicateArrayList(ArrayList vector){
        return (ArrayList)vector.clone();
    }
    public static ArrayList subtractArrayList(ArrayList vector0, ArrayList vector1){
        // vector0 - vector1
        ArrayList vector = new ArrayList();
        for(int i=0; i<vector0.size(); i++){
            Object element = vector0.get(i);
            if (vector1.contains(element)==false)
                vector.add(element);
        }
        return vector;
    }
    /**
     * Interleaves the two lists, then continues with the longer one's tail; for example, [a, b, c]
     * and [x] give [a, x, b, c].
     */
    public static ArrayList stitchArrayList(ArrayList vector0, ArrayList vector1){
        ArrayList new_vector = new ArrayList();
        for(int i=0; i<Math.max(vector0.size(), vector1.size()); i++){
            if (i<vector0.size())
                new_vector.add(vector0.get(i));
            if (i<vector1.size())
                new_vector.add(vector1.get(i));
        }
        return new_vector;
    }
    public static ArrayList connectArrayList(ArrayList vector0, ArrayList vector1){
        ArrayList new_vector = duplicateArrayList(vector0);
        int size = vector1.size();
        for(int i=0; i<size; i++)
            new_vector.add(vector1.get(i));
        return new_vector;
    }

    public static ArrayList appendArrayList(ArrayList vector0, ArrayList vector1){
        int size = vector1.size();
        for(int i=0; i<size; i++)
            vector0.add(vector1.get(i));
        return vector0;
    }

    /**
     * Returns true for an empty a, and repeated elements of a need only one match in b.
     */
    public static boolean isSubsetArrayList(ArrayList a, ArrayList b){
        for(int i=0; i<a.size(); i++){
            if (b.contains(a.get(i))==false)
                return false;
        }
        return true;
    }

    /**
     * Also skips repeats inside vector1 itself, because items added earlier in this call are
     * already in vector0.
     */
    public static ArrayList appendArrayListWithoutDuplication
            (ArrayList vector0, ArrayList vector1){
        int size = vector1.size();
        for(int i=0; i<size; i++)
            if (vector0.contains(vector1.get(i))==false)
                vector0.add(vector1.get(i));
        return vector0;
    }

    /**
     * Wraps n into [0, m) by repeatedly adding or subtracting m, so m must be positive or the loop
     * never ends. For example, mod(-3, 5) = 2 and mod(12, 5) = 2.
     */
    public static int mod(int n, int m){
        while(true){
            if (n<0 || n>=m){
                if (n>=m)
                    n -= m;
                if (n<0)
                    n += m;
            }
            else
                return n;
        }
    }


    /**
     * Checks that the sizes are equal and that each element of v0 occurs in v1. Counts are not
     * compared, so [a, a, b] and [a, b, b] are equivalent.
     */
    public static boolean equivalentArrayList(ArrayList v0, ArrayList v1){
        if (v0.size()!=v1.size())
            return false;
        for(int i=0; i<v0.size(); i++){
            Object a = v0.get(i);
            if (v1.contains(a)==false)
                return false;
        }
        return true;
    }
    public static void printArrayList(ArrayList vector){
        int size = vector.size();
        for(int i=0; i<size; i++)
            System.out.print("," + vector.get(i));
        System.out.println("");
    }
    
    /**
     * Arrays.sort on objects is stable, so equal elements keep their order, and the input list is
     * left unchanged.
     */
    public static ArrayList sort(ArrayList vector, Comparator comparator){
        Object[] array = new Object[vector.size()];
        for(int i=0; i<vector.size(); i++)
            array[i] = vector.get(i);
        Arrays.sort(array, comparator);
        ArrayList result = new ArrayList();
        for(int i=0; i<array.length; i++)
            result.add(array[i]);
        return result;
    }

    /**
     * Writes one line per row, with each value preceded by a space; an IO error is printed rather
     * than thrown.
     */
    static void store(double [][]m, String filename){
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            for(int i=0; i<m.length; i++){
                for(int j=0; j<m[i].length; j++)
                    out.write(" " + m[i][j]);
                out.newLine();
            }
            out.flush();
            out.close();
        }
        catch (IOException e) {
            System.out.print("IO Error " + e);
        }
    }

    /**
     * Each element must be a String, and each is written followed by a line break.
     */
    static void store(ArrayList lines, String filename) {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            for (int i = 0; i < lines.size(); i++) {
                out.write((String) lines.get(i));
                out.newLine();
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            System.out.print("IO Error " + e);
        }
    }
}
