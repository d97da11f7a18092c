/*
 * Checks the session values Gen3SrsConfiguration derives from a base SrsConfiguration, a keypad
 * count and an optional question. session builds one with auto join switched on or off. The tests
 * then read back the join tiers, the values the setters clamp, and the correct answer worked out
 * from a deserialized question.
 */
package zalritia.dm.receivers.gen3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.receivers.SrsConfiguration;

/**
 * The session rules of Gen3SrsConfiguration: clamps, join tiers and the correct answer.
 */
public class Gen3SrsConfigurationTest {

    private static Gen3SrsConfiguration session(boolean autoJoin, int keypads) {
        SrsConfiguration base = new SrsConfiguration();
        base.setAutoJoinSettings(autoJoin);
        // The keypad count is narrowed to short before the constructor sees it, and the second
        // argument is always 1.
        return new Gen3SrsConfiguration(base, (short) 1, (short) keypads, null);
    }

    @Test
    public void joinTiersFollowTheKeypadCount() {
        // Each row is keypad count, expected time slots and expected join messaging performance
        // with auto join on: 350 keypads give 64 and 128, while 50 and 0 drop to the lowest tier,
        // 32 and 32.
        int[][] tiers = {{150, 32, 64}, {350, 64, 128}, {800, 128, 255}, {50, 32, 32}, {0, 32, 32}};
        for (int[] tier : tiers) {
            Gen3SrsConfiguration config = session(true, tier[0]);
            assertEquals(tier[1], config.getNumberOfTimeSlotsForAsynchronousJoinRequests());
            assertEquals(tier[2], config.getJoinMessagingPerformance());
        }
        // With auto join off, even 800 keypads keep 32 and 32 and one roster cycle.
        Gen3SrsConfiguration fixed = session(false, 800);
        assertEquals(32, fixed.getNumberOfTimeSlotsForAsynchronousJoinRequests());
        assertEquals(32, fixed.getJoinMessagingPerformance());
        assertEquals(1, fixed.getPollingCyclesBetweenSendingFullRosterJoinQuestion());
    }

    @Test
    public void settersClampToTheirRanges() {
        // The constructor clamps 1500 to 1000, and the setter raises -5 to 1.
        Gen3SrsConfiguration config = session(true, 1500);
        assertEquals(1000, config.getNumberOfPolledKeypads());
        config.setNumberOfPolledKeypads((short) -5);
        assertEquals(1, config.getNumberOfPolledKeypads());
        config.setMaximumNumberOfAttemptsPerQuestion((short) 20);
        assertEquals(15, config.getMaximumNumberOfAttemptsPerQuestion());
        config.setNumberOfAvailableSmaTests((short) -1);
        assertEquals(0, config.getNumberOfAvailableSmaTests());
        config.setAddressGreaterThan1000((short) 5);
        // 5 is held to 3.
        assertEquals(3, config.getAddressGreaterThan1000());
        config.setMessagingPriority((short) 300);
        // An out-of-range priority becomes 1, not the upper bound.
        assertEquals(1, config.getMessagingPriority());

        SrsConfiguration base = new SrsConfiguration();
        base.setAllowMinimumKeypadsPolled(true);
        base.setMinimumKeypadsPolled(40);
        // When the minimum is allowed, 40 replaces the smaller count of 10.
        assertEquals(40, new Gen3SrsConfiguration(base, (short) 1, (short) 10, null).getNumberOfPolledKeypads());
    }

    @Test
    public void correctAnswerFollowsTheQuestion() throws Exception {
        IQuestion trueFalse = new DMSerializer().deserialize(
            "<question class=\"Question\" type=\"TRUE_FALSE\" fmt=\"ALPHA\" ans=\"f\"/>", IQuestion.class);
        // A TRUE_FALSE answer "f" becomes "B", and a null base configuration is accepted.
        assertEquals("B", new Gen3SrsConfiguration(null, (short) 1, (short) 10, trueFalse).getCorrectAnswer());

        IQuestion numeric = new DMSerializer().deserialize(
            "<question class=\"Question\" fmt=\"NUMERIC\" ans=\"3E5:;7\"/>", IQuestion.class);
        // The numeric answer "3E5:;7" is lower-cased and nothing after "3E5" is kept.
        assertEquals("3e5", new Gen3SrsConfiguration(null, (short) 1, (short) 10, numeric).getCorrectAnswer());
    }
}
