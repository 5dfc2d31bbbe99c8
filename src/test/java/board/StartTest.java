/*
 * Checks the default coronary tree that clear restores. It holds 16 arteries in a fixed order with
 * ids 1 to 16. The test follows predecessor and successor links along three main chains and checks
 * the parent of each side branch.
 */
package board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

public class StartTest {

    @Test
    public void opensTheDefaultCoronaryTree() {
        DrawPanel panel = Program.start();
        Program.run(() -> panel.buttonPressed("clear"));
        ArrayList arteries = panel.record.getArteries();
        String[] names = {"rca1", "rca2", "rca3", "rca4pd", "lmt5", "lad6", "lad7", "lad8", "lad9", "lad10",
                "lcx11", "lcx12", "lcx13", "lcx14", "lcx15", "rca4av"};
        assertEquals(16, arteries.size());
        for (int i = 0; i < 16; i++) {
            Artery artery = (Artery) arteries.get(i);
            assertEquals(names[i], artery.name);
            assertEquals(i + 1, artery.id);
        }
        // Each chain's first artery must have no predecessor and its last no successor; between
        // them, every pair is linked both ways.
        String[][] chains = {{"rca1", "rca2", "rca3", "rca4pd"}, {"lmt5", "lad6", "lad7", "lad8"}, {"lcx11", "lcx13", "lcx15"}};
        for (String[] chain : chains) {
            assertEquals(null, Program.artery(chain[0]).predecessor);
            for (int i = 1; i < chain.length; i++) {
                assertSame(Program.artery(chain[i - 1]), Program.artery(chain[i]).predecessor);
                assertSame(Program.artery(chain[i]), Program.artery(chain[i - 1]).successor);
            }
            assertEquals(null, Program.artery(chain[chain.length - 1]).successor);
        }
        // Each pair is {branch, parent}; the branch name is the assertion's message, so a failure
        // names the artery.
        String[][] branches = {{"lcx11", "lmt5"}, {"lad9", "lad6"}, {"lad10", "lad7"}, {"lcx12", "lcx11"},
                {"lcx14", "lcx13"}, {"rca4av", "rca3"}};
        for (String[] branch : branches)
            assertSame(branch[0], Program.artery(branch[1]), Program.artery(branch[0]).parent);
    }
}
