/*
 * Records a point's place on a stroke: the point, the stroke, the index of the stroke vertex it
 * follows, and its arc length from the stroke's start.
 */
package board;

import java.io.Serializable;

public class VertexOnStroke implements Serializable{
    Vertex2D v;
    Stroke stroke;
    double path_length;
    int index;
    double distance;

    public VertexOnStroke(){
    }

    public VertexOnStroke(Vertex2D v, Stroke stroke, double path_length, int index){
        this.v = v;
        this.stroke = stroke;
        this.path_length = path_length;
        this.index = index;
    }

    public static VertexOnStroke find_closest_VertexOnChain(Stroke stroke, Vertex2D p) {
        return stroke.find_closest_VertexOnStroke(p);
    }

    /**
     * Arc length runs along the segments from vertex 0 up to vertex index, then on to v. For
     * example, vertices 0, 3, 7 on a line with v at 5 and index 1 give 3 + 2 = 5.
     */
    public VertexOnStroke(Vertex2D v, Stroke stroke, int index){
        // constructor when the index in the stroke is given and the entry does not have path length
        this.v = v;
        this.stroke = stroke;
        this.index = index;
        this.path_length = 0;
        for(int i=0; i<index; i++)
            path_length +=
                    Vertex2D.distance(stroke.getPoint(i), stroke.getPoint(i+1));
        path_length +=
                Vertex2D.distance(stroke.getPoint(index), v);
    }

}
