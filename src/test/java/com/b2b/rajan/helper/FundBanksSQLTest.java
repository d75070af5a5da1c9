package com.b2b.rajan.helper;

import com.b2b.rajan.Model.EBZoneDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FundBanksSQLTest {

    /** SignIn can load the banks twice in one sign-in (notes A §1.6): the list must not double. */
    @Test
    public void loadingTheBanksTwiceKeepsOneRowEach() {
        FundBanksSQL banks = new FundBanksSQL(RuntimeEnvironment.getApplication());
        for (int pass = 0; pass < 2; pass++) {
            banks.addDetails(new EBZoneDetails("1", "SBI"));
            banks.addDetails(new EBZoneDetails("2", "IOB"));
        }
        assertEquals("2", banks.getRowsCount());
        assertEquals("IOB", banks.getAllBanks().get(1).getZoneName());
    }
}
