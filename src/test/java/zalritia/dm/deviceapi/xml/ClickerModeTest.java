/*
 * JUnit 3 tests that pin each ClickerMode constant's serial prefix and check that each is*
 * predicate returns true for its own constant.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class ClickerModeTest extends TestCase {
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Fixes the prefixes, including the empty string for UNKNOWN; changing a prefix in ClickerMode
     * breaks this test.
     */
    public void testGetSerialPrefix() throws Exception {
        assertTrue(ClickerMode.HE.getSerialPrefix().equals("0"));
        assertTrue(ClickerMode.HE_LOANER.getSerialPrefix().equals("1"));
        assertTrue(ClickerMode.K12.getSerialPrefix().equals("2"));
        assertTrue(ClickerMode.PRS.getSerialPrefix().equals("3"));
        assertTrue(ClickerMode.UNKNOWN.getSerialPrefix().equals(""));
    }

    /**
     * Only the true case is checked; no test asserts that a predicate is false for the other
     * constants.
     */
    public void testIsHE() throws Exception {
        assertTrue(ClickerMode.HE.isHE());
    }

    public void testIsHeLoaner() throws Exception {
        assertTrue(ClickerMode.HE_LOANER.isHELoaner());
    }

    public void testIsK12() throws Exception {
        assertTrue(ClickerMode.K12.isK12());
    }

    public void testIsPRS() throws Exception {
        assertTrue(ClickerMode.PRS.isPRS());
    }

    public void testIsUnknown() throws Exception {
        assertTrue(ClickerMode.UNKNOWN.isUnknown());
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
