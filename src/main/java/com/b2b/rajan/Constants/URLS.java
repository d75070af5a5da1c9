/*
 * Holds the portal endpoint addresses as string constants, each the same base followed by a script
 * name. The base is resolved once, when the class is first loaded, so changing the system property
 * later alters no link. Screens pass these constants to their Volley requests. Which parameters
 * each script takes is set by the calling screens, not here.
 */
package com.b2b.rajan.Constants;

/**
 * The portal's links. Every link is built from one base, read from the system property
 * "portal.url" (the portal stand-in under test), else the portal's own address.
 */
public class URLS {
    /**
     * System.getProperty returns the second argument only when the property is not set at all.
     * Because the base ends in a slash, each link below is formed by plain concatenation; a base
     * given without that trailing slash would run straight into the script name.
     */
    public static final String BASE = System.getProperty("portal.url", "http://www.recharge-portal.example/portal/ws/");

    /**
     * These static finals are computed from BASE, and Java initializes static fields in textual
     * order, so BASE must stay declared above them.
     */
    public static final String loginLink = BASE + "login.php";
    public static final String bundleVersionLink = BASE + "bundle_versions.php";
    public static final String serviceProvidersLink = BASE + "service_providers.php";
    public static final String FUND_BANKS = BASE + "fund_banks.php";
    public static final String TNEB_Zones = BASE + "tneb_zones.php";
    public static final String newsNotifLink = BASE + "news.php";
    /**
     * Answers wallet balances; the money-fund screen reads its money_balance field both before a
     * transfer and after a successful one.
     */
    public static final String userWalletBalLink = BASE + "wallet_balance.php";
    public static final String app_dash = BASE + "app_dash.php";
    public static final String transactionStatusLink = BASE + "transaction_status.php";
    public static final String rechargeLink = BASE + "recharge.php";
    public static final String Do_TNEB = BASE + "do_tneb.php";
    public static final String TNEB_Report = BASE + "tneb_report.php";
    public static final String Do_MT = BASE + "do_mt.php";
    public static final String MT_Ret_comm = BASE + "mt_ret_comm.php";
    public static final String MT_Last25Transaction = BASE + "mt_last25.php";
    public static final String MT_Search_Trans = BASE + "mt_search.php";
    public static final String complainsType = BASE + "complaint_types.php";
    public static final String complainRegister = BASE + "complaint_register.php";
    public static final String fund_req = BASE + "fund_request.php";
    public static final String usersList = BASE + "users_list.php";
    /**
     * Serves both sending and reversing funds; the type parameter sent with it tells the two
     * apart.
     */
    public static final String fundTransferLink = BASE + "fund_transfer.php";
    public static final String userRegistterLink = BASE + "user_register.php";
    public static final String USER_DETAILS_PROCESS = BASE + "user_details.php";
    public static final String PARENT_DETAILS = BASE + "parent_details.php";
    public static final String bankUrl = BASE + "banks.php";
    public static final String registerUrl = BASE + "signup.php";
    public static final String resultReceivedUrl = BASE + "payment_result.php";
    public static final String commissionLink = BASE + "commission.php";
    public static final String forgotPasswordLink = BASE + "forgot_password.php";
    public static final String createOrderLink = BASE + "create_order.php";
    public static final String walletTopupsLink = BASE + "wallet_topups.php";
    public static final String CHANGE_PASSWORD = BASE + "change_password.php";
    public static final String complainList = BASE + "complaint_list.php";
    public static final String fundReqList = BASE + "fund_request_list.php";
    public static final String verifyOtpLink = BASE + "verify_device_otp.php";
    public static final String plansLink = BASE + "plans.php";
    public static final String ledgerLink = BASE + "ledger.php";
}
