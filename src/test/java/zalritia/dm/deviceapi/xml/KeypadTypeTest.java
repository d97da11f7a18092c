/*
 * Checks KeypadType with JUnit 3. One test pins the display text that toString returns for sixteen
 * constants. Each other test asserts that particular constants return true from one classification
 * method. Only the true side is asserted, so nothing here checks which constants return false.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class KeypadTypeTest extends TestCase {

	/**
	 * Only calls the TestCase version, so no fixture is shared between tests.
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testToString() throws Exception {
		// Uses exact, case-sensitive equality, so any change to a label's spelling, spacing or
		// capitals in KeypadType fails this test.
		assertTrue(KeypadType.INFRARED.toString().equals("Infrared"));
		assertTrue(KeypadType.K12RF.toString().equals("K12 RF"));
		assertTrue(KeypadType.HERF.toString().equals("Higher Ed RF"));
		assertTrue(KeypadType.GEN2RF.toString().equals("Gen2 RF"));
		assertTrue(KeypadType.CPSIR.toString().equals("CPS IR"));
		assertTrue(KeypadType.CPS.toString().equals("CPS"));
		assertTrue(KeypadType.IR.toString().equals("PRS IR"));
		assertTrue(KeypadType.PRS_RF.toString().equals("PRS RF"));
		assertTrue(KeypadType.CRICKET.toString().equals("Cricket RF"));
        assertTrue(KeypadType.CRICKET_CLASSPACK.toString().equals("Cricket ClassPack RF"));
        assertTrue(KeypadType.VPRS_PDA.toString().equals("Virtual Clicker - PDA"));
        assertTrue(KeypadType.VPRS_DESKTOP.toString().equals("Virtual Clicker - PC"));
        assertTrue(KeypadType.LCD_MASTER.toString().equals("Instructor Clicker"));
        assertTrue(KeypadType.MAESTRO.toString().equals("Maestro"));
        assertTrue(KeypadType.IR_MASTER.toString().equals("IR Instructor"));
        assertTrue(KeypadType.GEN3RF.toString().equals("Gen3 RF"));
	}

    public void testIsRfLCD() throws Exception {
        assertTrue(KeypadType.PRS_RF.isRfLCD());
    }

    public void testIsIR() throws Exception {
        assertTrue(KeypadType.IR.isIr());
    }

    public void testIsCricketClasspack() throws Exception {
        assertTrue(KeypadType.CRICKET_CLASSPACK.isCricketClasspack());
    }

    public void testIsHigherEdCricketOrIr() throws Exception {
        // Both IR and CRICKET must return true; a failure does not show which one did not.
        assertTrue(KeypadType.IR.isHigherEdCricketOrIr() && KeypadType.CRICKET.isHigherEdCricketOrIr());
    }

    public void testIsHigherEdCricket() throws Exception {
        assertTrue(KeypadType.CRICKET.isHigherEdCricket());
    }

    public void testIsMaestro() throws Exception {
        assertTrue(KeypadType.MAESTRO.isMaestro());
    }

    public void testIsLcdMaster() throws Exception {
        assertTrue(KeypadType.LCD_MASTER.isLcdMaster());
    }

    public void testIsRfInstructor() throws Exception {
        // Both LCD_MASTER and MAESTRO must count as RF instructors.
        assertTrue(KeypadType.LCD_MASTER.isRfInstructor() && KeypadType.MAESTRO.isRfInstructor());
    }

    public void testIsIrInstructor() throws Exception {
        assertTrue(KeypadType.IR_MASTER.isIrInstructor());
    }

    public void testIsLCDorVirtual() throws Exception {
        // All three of PRS_RF, VPRS_DESKTOP and VPRS_PDA must return true.
        assertTrue(KeypadType.PRS_RF.isLCDorVirtual() && KeypadType.VPRS_DESKTOP.isLCDorVirtual() && KeypadType.VPRS_PDA.isLCDorVirtual());
    }

    public void testIsZalritiaClicker() throws Exception {
        // Four constants, INFRARED, GEN2RF, GEN3RF and CPSIR, must all return true.
        assertTrue(KeypadType.INFRARED.isZalritiaClicker() && KeypadType.GEN2RF.isZalritiaClicker() && KeypadType.GEN3RF.isZalritiaClicker() && KeypadType.CPSIR.isZalritiaClicker());
    }

    public void testConvertClickerResponse() throws Exception {
        // IR, CRICKET, CRICKET_CLASSPACK and INFRARED must all return true from
        // convertClickerResponse.
        assertTrue(KeypadType.IR.convertClickerResponse() && KeypadType.CRICKET.convertClickerResponse() && KeypadType.CRICKET_CLASSPACK.convertClickerResponse() && KeypadType.INFRARED.convertClickerResponse());
    }

    /**
     * Only calls the TestCase version; there is nothing to release.
     */
    protected void tearDown() throws Exception {
		super.tearDown();
	}
}
