package board;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class StentTest {

    @Test
    public void gesturesMakeSlideAndResizeAMeshPaintedStent() {
        Program.reset("ステント");
        Artery rca1 = Program.artery("rca1"), rca2 = Program.artery("rca2"), rca4pd = Program.artery("rca4pd");
        // made across the rca1-rca2 junction, slid two points down, then its end pulled further
        Program.drag(Program.at("rca1", 8), Program.at("rca1", 20), Program.at("rca2", 8));
        int start = ((Stent) rca1.stents.get(0)).start_index, end = ((Stent) rca2.stents.get(0)).end_index;
        // The rca1 part runs to its last point, and the stent continues on rca2.
        assertEquals(rca1.points.size() - 1, ((Stent) rca1.stents.get(0)).end_index);
        // Dragging the middle one point twice slides both parts by 2.
        Program.drag(Program.at("rca1", 15), Program.at("rca1", 16), Program.at("rca1", 17));
        assertEquals(start + 2, ((Stent) rca1.stents.get(0)).start_index);
        assertEquals(end + 2, ((Stent) rca2.stents.get(0)).end_index);
        Program.drag(Program.at("rca2", end + 2), Program.at("rca2", end + 4), Program.at("rca2", end + 6));
        assertEquals(start + 2, ((Stent) rca1.stents.get(0)).start_index);
        assertTrue(((Stent) rca2.stents.get(0)).end_index > end + 3);
        // on distal rca4pd a click on the stent leaves it where it is
        Program.drag(Program.at("rca4pd", 23), Program.at("rca4pd", 26));
        start = ((Stent) rca4pd.stents.get(0)).start_index;
        // A click that does not move leaves the stent where it is.
        Program.click(Program.at("rca4pd", 24), 1, false);
        assertEquals(start, ((Stent) rca4pd.stents.get(0)).start_index);
        // The stent's mesh paints black pixels along rca2.
        assertTrue(Program.pixels(Program.capture(), Program.at("rca2", end + 1), 4, Color.black) > 0);
        // slid past the end of the chain, it stops at its last point
        Program.drag(Program.at("rca4pd", 6), Program.at("rca4pd", 18));
        double[] beyond = Program.at("rca4pd", 26);
        Program.drag(Program.at("rca4pd", 12), Program.at("rca4pd", 20), beyond, new double[] {beyond[0], beyond[1] + 20});
        Stent slid = (Stent) rca4pd.stents.get(rca4pd.stents.size() - 1);
        assertEquals(rca4pd.points.size() - 1, slid.end_index);
        // The stent was made over points 6 to 18, and the slide keeps those 12 points.
        assertEquals(slid.end_index - 12, slid.start_index);
    }
}
