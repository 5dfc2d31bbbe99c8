/*
 * Drives the program's editing tools through simulated mouse gestures on named sample scenes and
 * checks the resulting vessel points, pins, parent links and hover labels. Each test starts with
 * Program.reset, which loads a scene and returns its DrawPanel. Positions are read with Program.at
 * before a gesture and again after it, so the order of calls inside a test matters. Pins are read
 * from Pull.locked_vertices, a static field.
 */
package board;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class ToolsTest {

    /**
     * Builds a new array offset by (dx, dy) and leaves the input array unchanged.
     */
    static double[] plus(double[] at, double dx, double dy) {
        return new double[] {at[0] + dx, at[1] + dy};
    }

    @Test
    public void pullMovesAPointAndItsNeighbourhoodUpToThePins() {
        Program.reset("Pull");
        double[] from = Program.at("lad8", 8), near = Program.at("lad8", 5), beyond = Program.at("lad7", 17);
        Program.drag(from, plus(from, 10, 0), plus(from, 25, 0), plus(from, 40, 0));
        assertEquals(from[0] + 40, Program.at("lad8", 8)[0], 1);
        double nearX = Program.at("lad8", 5)[0];
        // The nearby point lad8 5 must move by more than 5 px but less than the full 40 px pull.
        assertTrue(nearX > near[0] + 5 && nearX < from[0] + 40);
        // With no pin set, the pull also reaches into lad7 and moves point 17 by at least 0.5 px.
        assertNotEquals(beyond[0], Program.at("lad7", 17)[0], 0.5);
        // a click without moving pins a point; a pin bounds the next pull, and a second click removes it
        Program.reset("Pull");
        double[] pinned = Program.at("lad7", 20);
        Program.click(pinned, 1, false);
        assertEquals(1, Pull.locked_vertices.size());
        Program.drag(from, plus(from, 20, 0), plus(from, 40, 0));
        assertEquals(from[0] + 40, Program.at("lad8", 8)[0], 1);
        // Once lad7 20 is pinned, the same kind of pull leaves lad7 17 exactly where it was.
        assertArrayEquals(beyond, Program.at("lad7", 17), 1e-9);
        Program.click(pinned, 1, false);
        assertEquals(0, Pull.locked_vertices.size());
    }

    /**
     * Takes the largest |sin| of the angle between each pair of consecutive segments, so a
     * right-angle corner gives 1. The loop covers only interior points, so a vessel with fewer
     * than three points gives 0.
     */
    static double sharpestTurn(Vessel vessel) {
        double max = 0;
        for (int i = 1; i < vessel.points.size() - 1; i++)
            max = Math.max(max, Math.abs(Vector2D.sin(new Vector2D(vessel.getPoint(i - 1), vessel.getPoint(i)),
                    new Vector2D(vessel.getPoint(i), vessel.getPoint(i + 1)))));
        return max;
    }

    @Test
    public void smoothFromTheBackgroundMenuSmoothsTheDraggedVessel() {
        DrawPanel panel = Program.reset("狭窄");
        Program.click(new double[] {550, 30}, 1, true);
        Program.press(MyPopupMenu.background_menu, "Smooth");
        assertEquals(DrawPanel.SMOOTH_TOOL, panel.current_tool);
        Artery rca1 = Program.artery("rca1");
        assertEquals(180, rca1.getPoint(11).x, 1e-6);
        double turn = sharpestTurn(rca1);
        Program.drag(Program.at("rca1", 4), Program.at("rca1", 8), Program.at("rca1", 11), Program.at("rca1", 14), Program.at("rca1", 18));
        // Smoothing must cut the sharpest turn by at least 20%.
        assertTrue(sharpestTurn(rca1) < turn * 0.8);
    }

    @Test
    public void moveDragsAVesselWithItsDescendantsAndSnapsItsStart() {
        Program.reset("Move");
        Artery rca1 = Program.artery("rca1"), rca4av = Program.artery("rca4av"), lmt5 = Program.artery("lmt5");
        double[] start = Program.at("rca1", 5);
        Program.drag(start, plus(start, 10, 5), plus(start, 20, 10));
        // The drag's total offset is (20, 10). The parent's start and the end of rca4av are
        // checked against fixed coordinates.
        assertEquals(250, rca1.firstPoint().x, 1e-6);
        assertEquals(110, rca1.firstPoint().y, 1e-6);
        assertEquals(220, rca4av.lastPoint().x, 1e-6);
        assertEquals(300, lmt5.firstPoint().x, 1e-6);
        // lmt5's start dragged within 30 px of rca1 snaps onto it and becomes its branch
        start = Program.at("lmt5", 3);
        // The net offset (-45, 20) brings lmt5's start within the 30 px snapping range of rca1.
        Program.drag(start, plus(start, -30, 10), plus(start, -45, 20));
        // A distance of zero means the start now lies on rca1's stroke.
        assertEquals(0, rca1.find_closest_VertexOnStroke(lmt5.firstPoint()).distance, 1e-9);
        assertSame(rca1, lmt5.parent);
        assertSame(lmt5, Program.artery("lad6").predecessor);
    }

    @Test
    public void hoverNamesTheVesselAndItsPart() {
        DrawPanel panel = Program.reset("狭窄");
        String[][] expected = {{"4", "PROXIMAL"}, {"15", "MIDDLE"}, {"28", "DISTAL"}};
        for (String[] e : expected) {
            Program.mouse(MouseEvent.MOUSE_MOVED, Program.at("rca2", Integer.parseInt(e[0])), 0, false);
            assertEquals("rca2", panel.paintVesselName);
            assertEquals(e[1], panel.get_label());
        }
        Program.mouse(MouseEvent.MOUSE_MOVED, new double[] {550, 30}, 0, false);
        // Hovering off every vessel leaves the vessel id at -1.
        assertEquals(-1, panel.paint_vessel_id);
    }
}
