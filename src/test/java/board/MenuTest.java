/*
 * Checks the right-click menus. A right-click shows the menu that fits what lies under the mouse:
 * a stenosis, stent, bypass, artery or the empty background. Their items open the matching
 * property dialog, delete the item, pick a tool or toggle the segment border lines. The menu
 * helper hides any open dialog first, because a click while a dialog is open only closes it.
 */
package board;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MenuTest {

    /** Right-clicks the drawing with no dialog open and chooses an item of the menu that shows. */
    static void menu(double[] at, MyPopupMenu menu, String item) {
        Program.run(Program::closeDialogs);
        Program.click(at, 1, true);
        // Each test passes the menu it expects, so this also checks which of the static popup
        // menus the click picked.
        assertTrue(menu.isVisible());
        Program.press(menu, item);
    }

    @Test
    public void rightClickMenusActOnWhatIsUnderTheMouse() {
        DrawPanel panel = Program.reset("狭窄");
        Program.drag(Program.at("rca2", 6), Program.at("rca2", 12), Program.at("rca2", 18));
        menu(Program.at("rca2", 12), MyPopupMenu.stenosis_menu, "property");
        assertTrue(AnnotatePanel.objFrm.isVisible());
        menu(Program.at("rca2", 12), MyPopupMenu.stenosis_menu, "delete");
        assertEquals(0, Program.artery("rca2").stenoses.size());
        Program.run(() -> panel.buttonPressed("ステント"));
        Program.drag(Program.at("rca3", 5), Program.at("rca3", 15));
        menu(Program.at("rca3", 10), MyPopupMenu.stent_menu, "delete");
        assertEquals(0, Program.artery("rca3").stents.size());
        Program.run(() -> panel.buttonPressed("バイパス"));
        Program.drag(new double[] {300, 300}, new double[] {300, 350}, new double[] {290, 400});
        menu(new double[] {300, 340}, MyPopupMenu.bypass_menu, "delete");
        assertEquals(0, panel.record.getBypasses().size());
        menu(Program.at("lcx12", 5), MyPopupMenu.artery_menu, "property");
        assertTrue(VesselProperty.objFrm.isVisible());
        menu(Program.at("lcx12", 5), MyPopupMenu.artery_menu, "delete");
        // Deleting lcx12 from its menu takes it out of the record, leaving 15 of the 16 default
        // arteries.
        assertNull(Program.artery("lcx12"));
        assertEquals(15, panel.record.getArteries().size());
    }

    @Test
    public void backgroundMenuChoosesToolsAndTogglesTheSegmentBorderLines() {
        DrawPanel panel = Program.reset("狭窄");
        // A point chosen where the border lines pass. White pixels within 3 px of it are counted
        // before the toggle, so drawing the lines must lower that count.
        double[] beside = {170, 177};
        int white = Program.pixels(Program.capture(), beside, 3, Color.white);
        menu(new double[] {550, 30}, MyPopupMenu.background_menu, "セグメント境界線ON/OFF");
        assertTrue(panel.border_line);
        BufferedImage lines = Program.capture();
        assertTrue(Program.pixels(lines, beside, 3, Color.white) < white);
        assertEquals(0, Program.pixels(lines, beside, 3, Color.black)); // grey, not black
        menu(new double[] {550, 30}, MyPopupMenu.background_menu, "セグメント境界線ON/OFF");
        assertFalse(panel.border_line);
        menu(new double[] {550, 30}, MyPopupMenu.background_menu, "Move");
        assertEquals(DrawPanel.DRAG_TOOL, panel.current_tool);
        // Choosing Move from the menu also selects the tool's button in the panel, as a press on
        // the button would.
        assertTrue(((javax.swing.AbstractButton) panel.name_to_cbox.get("Move")).isSelected());
    }
}
