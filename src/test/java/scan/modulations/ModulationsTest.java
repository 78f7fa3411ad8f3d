/*
 * Checks the RF and optical modulation models. It covers linear interpolation between BER and
 * Eb/No or photon count, clamped outside the table. It also covers rate and bandwidth conversions
 * from bits per symbol, roll-off and code rate, and the PPM error formula. Finally it checks
 * saving and loading through ModulationManager. Each test builds its modulations with
 * importFromMatlab, and the manager test first points Params.modulation_db at a temporary file.
 */
package scan.modulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scan.Params;

public class ModulationsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RFModulation qpsk() {
        RFModulation m = new RFModulation();
        // BER 1e-1, 1e-3 and 1e-5 at 0, 5 and 10 dB, with 4 symbols, roll-off 0.25 and code rate
        // 0.5 as the rate test uses them.
        m.importFromMatlab("QPSK", "LDPC", new double[] {1e-1, 1e-3, 1e-5}, new double[] {0.0, 5.0, 10.0}, 4, 0.25, 0.5);
        return m;
    }

    @Test
    public void rfConversionsInterpolateTheTableAndClampAtItsEnds() {
        RFModulation m = qpsk();
        // halfway between (0 dB, 1e-1) and (5 dB, 1e-3)
        assertEquals(0.0505, m.EbNo2BER(2.5), 1e-12);
        // Below 0 dB or above 10 dB the ends of the table are returned, not extrapolated.
        assertEquals(1e-1, m.EbNo2BER(-1.0), 0.0);
        assertEquals(1e-5, m.EbNo2BER(20.0), 0.0);
        // The inverse uses the same table: 0.0505 maps back to 2.5 dB. A BER above the worst entry
        // gives 0 dB, and one below the best gives 10 dB.
        assertEquals(2.5, m.BER2EbNo(0.0505), 1e-9);
        assertEquals(0.0, m.BER2EbNo(0.5), 0.0);
        assertEquals(10.0, m.BER2EbNo(1e-9), 0.0);
        // an Eb/No below a table that starts above 0 dB is as bad as the table's first entry
        m.importFromMatlab("QPSK", "LDPC", new double[] {1e-1, 1e-3}, new double[] {2.0, 5.0}, 4, 0.25, 0.5);
        assertEquals(1e-1, m.EbNo2BER(1.0), 0.0);
    }

    @Test
    public void rfRatesFollowBitsPerSymbolRollOffAndCoding() {
        RFModulation m = qpsk();
        // 2 bits per symbol / (1 + 0.25) * 0.5 = 0.8 bit/s per Hz
        assertEquals(2.0, m.bitsPerSymbol(), 1e-12);
        assertEquals(0.8, m.getSpectralEff(), 1e-12);
        // 1 MHz at 0.8 bit/s per Hz carries 8e5 bit/s of user data. Rb2RbUser halves by the 0.5
        // code rate, and Rs2Rb doubles by the 2 bits per symbol.
        assertEquals(8e5, m.BW2RbUser(1e6), 1e-6);
        assertEquals(1e6, m.RbUser2BW(8e5), 1e-6);
        assertEquals(50.0, m.Rb2RbUser(100.0), 1e-12);
        assertEquals(2e6, m.Rs2Rb(1e6), 1e-6);
        assertEquals(1e6, m.Rb2Rs(2e6), 1e-6);
    }

    @Test
    public void opticalPpmBitErrorRate() {
        OpticalModulation m = new OpticalModulation();
        // 2-PPM without background: an error only when no photon arrives, half the time: 0.5 exp(-ns)
        m.importFromMatlab("2-PPM", new double[] {0.0, Math.log(5.0)}, 2, 0.0);
        // With ns = 0 the rate is 0.5 e^0 = 0.5; with ns = ln 5 it is 0.5 / 5 = 0.1.
        assertEquals(0.5, m.getBER()[0], 1e-12);
        assertEquals(0.1, m.getBER()[1], 1e-12);
        // with one background photon and no signal: P(X > Y) for X, Y Poisson(1) = (1 - e^-2 I0(2)) / 2
        m.importFromMatlab("2-PPM", new double[] {0.0}, 2, 1.0);
        assertEquals(0.345746, m.getBER()[0], 1e-6);
    }

    @Test
    public void opticalTableInterpolation() {
        OpticalModulation m = new OpticalModulation();
        // Here the photon counts come first: 1e-2 at 1 photon and 1e-4 at 3. 0.00505 is halfway in
        // BER, so 2 photons, and BERs outside the table clamp to 1 or 3.
        m.importFromMatlab("4-PPM", new double[] {1.0, 3.0}, new double[] {1e-2, 1e-4}, 4, 0.1);
        assertEquals(2.0, m.BER2ns(0.00505), 1e-9);
        assertEquals(1.0, m.BER2ns(0.5), 0.0);
        assertEquals(3.0, m.BER2ns(1e-9), 0.0);
    }

    @Test
    public void managerAddsFindsRemovesSavesAndLoadsBack() throws Exception {
        // A new temporary file each run means save and load touch nothing outside the test.
        Params.modulation_db = tmp.newFile("modulations.db").getPath();
        ModulationManager mm = new ModulationManager();
        RFModulation rf = qpsk();
        OpticalModulation opt = new OpticalModulation();
        opt.importFromMatlab("4-PPM", new double[] {1.0, 3.0}, new double[] {1e-2, 1e-4}, 4, 0.1);
        mm.addModulation(rf);
        mm.addModulation(opt);
        assertSame(rf, mm.getModulation("QPSK", "LDPC"));
        // Optical modulations are looked up with the coding "no".
        assertSame(opt, mm.getModulation("4-PPM", "no"));

        mm.save();
        // load is called on mm, but the checks run on the returned manager, which must hold both
        // modulations with working tables.
        ModulationManager loaded = mm.load();
        assertEquals(2, loaded.numModulations());
        RFModulation rf2 = (RFModulation) loaded.getModulation("QPSK", "LDPC");
        assertEquals(0.0505, rf2.EbNo2BER(2.5), 1e-12);
        assertEquals(2.0, ((OpticalModulation) loaded.getModulation("4-PPM", "no")).BER2ns(0.00505), 1e-9);

        // Removal works by object or by name and coding; after both, the manager is empty.
        mm.removeModulation(rf);
        mm.removeModulation("4-PPM", "no");
        assertNull(mm.getModulation("QPSK", "LDPC"));
        assertEquals(0, mm.numModulations());
    }
}
