/*
 * Tests the stenosis tool. A drag marks a stenosis on the vessel under it, split across the
 * arteries of the chain it crosses. AnnotatePanel then sets its type and ratio. Later drags grab a
 * stenosis by its middle to slide it or by an end to resize it, and a double click reopens the
 * panel. A 100% stenosis shows as zero radius downstream once the panel is painted.
 */
package board;

import static org.junit.Assert.*;

import org.junit.Test;

public class StenosisTest {

    @Test
    public void dragMarksAStenosisAcrossTheChainAndThePanelSetsItsTypeAndRatio() {
        DrawPanel panel = Program.reset("狭窄");
        // The drag from (160, 140) to (120, 195) crosses from rca1 into rca2, so each artery gets
        // one stenosis, with a ratio of 50 before the panel is used.
        Program.drag(new double[] {160, 140}, new double[] {150, 150}, new double[] {130, 177.5}, new double[] {120, 195});
        Artery rca1 = Program.artery("rca1"), rca2 = Program.artery("rca2");
        assertEquals(1, rca1.stenoses.size());
        assertEquals(1, rca2.stenoses.size());
        Stenosis first = (Stenosis) rca1.stenoses.get(0), second = (Stenosis) rca2.stenoses.get(0);
        assertEquals(50.0, first.ratio, 0);
        assertTrue(AnnotatePanel.objFrm.isVisible());
        assertTrue(Program.reachable(AnnotatePanel.objFrm, "100%"));
        // The type pressed reaches both stenoses of the drag, as the checks on first and second
        // show.
        Program.press(AnnotatePanel.objFrm, "Calcification");
        Program.press(AnnotatePanel.objFrm, "100%");
        assertEquals(AnnotatePanel.CALCIFICATION, first.type);
        assertEquals(AnnotatePanel.CALCIFICATION, second.type);
        assertEquals(100.0, second.ratio, 0);
        Program.run(() -> panel.paintImmediately(panel.getBounds()));
        // After painting, points past the 100% stenosis have zero radius, in rca4pd as well as
        // rca4av, which branches off rca3. rca1's point 1, before the stenosis, stays open.
        assertEquals(0.0, Program.artery("rca4pd").getPoint(3).radius, 0);
        assertEquals(0.0, Program.artery("rca4av").getPoint(3).radius, 0);
        assertEquals(0.0, rca2.lastPoint().radius, 0);
        assertTrue(rca1.getPoint(1).radius > 0);
    }

    @Test
    public void middleSlidesEndResizesAndDoubleClickAnnotates() {
        Program.reset("狭窄");
        Program.drag(Program.at("rca2", 6), Program.at("rca2", 12), Program.at("rca2", 18));
        Artery rca2 = Program.artery("rca2");
        Stenosis s = (Stenosis) rca2.stenoses.get(0);
        // The first indices are kept so that the slide and resize below can be checked as offsets:
        // + 2 for both ends, then more than + 3 for the end alone.
        int start = s.start_index, end = s.end_index;
        Program.press(AnnotatePanel.objFrm, "Diffuse");
        Program.run(() -> AnnotatePanel.objFrm.setVisible(false));
        // slide: the middle is dragged two points down the vessel
        Program.drag(Program.at("rca2", 12), Program.at("rca2", 13), Program.at("rca2", 14));
        s = (Stenosis) rca2.stenoses.get(0);
        assertEquals(1, rca2.stenoses.size());
        assertEquals(start + 2, s.start_index);
        assertEquals(end + 2, s.end_index);
        assertEquals(AnnotatePanel.DIFFUSE, s.type);
        // resize: the lower end is pulled three points further
        Program.drag(Program.at("rca2", end + 2), Program.at("rca2", end + 4), Program.at("rca2", end + 5));
        s = (Stenosis) rca2.stenoses.get(0);
        assertEquals(start + 2, s.start_index);
        assertTrue(s.end_index > end + 3);
        Program.run(() -> AnnotatePanel.objFrm.setVisible(false));
        double[] middle = Program.at("rca2", 14);
        // A single click and then a click with a count of 2 on the stenosis reopen its panel.
        Program.click(middle, 1, false);
        Program.click(middle, 2, false);
        assertTrue(AnnotatePanel.objFrm.isVisible());
        // slid past the end of the chain, it stops at its last point
        Program.drag(Program.at("rca4pd", 6), Program.at("rca4pd", 18));
        Program.run(() -> AnnotatePanel.objFrm.setVisible(false));
        double[] beyond = Program.at("rca4pd", 26);
        // The middle at point 12 is dragged to point 26 and then 20 px further. The stenosis keeps
        // its 12-point length, and its end stops at rca4pd's last index.
        Program.drag(Program.at("rca4pd", 12), Program.at("rca4pd", 20), beyond, new double[] {beyond[0], beyond[1] + 20});
        Artery rca4pd = Program.artery("rca4pd");
        s = (Stenosis) rca4pd.stenoses.get(0);
        assertEquals(rca4pd.points.size() - 1, s.end_index);
        assertEquals(s.end_index - 12, s.start_index);
    }

    @Test
    public void aClickThatDoesNotMoveLeavesNoStenosis() {
        Program.reset("狭窄");
        // Press and release at one spot with no drag between leaves no stenosis on rca2.
        Program.click(new double[] {120, 195}, 1, false);
        assertEquals(0, Program.artery("rca2").stenoses.size());
    }
}
