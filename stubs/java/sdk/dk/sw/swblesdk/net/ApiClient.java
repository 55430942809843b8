// Stand-in for the reading pen SDK's network part (sdk.dk.sw.swblesdk.net, shipped only inside the vendor
// SDK): the vendor server's program lookup, pen registration and statistics upload, asked of the one
// server the app is pointed at (AppConfig.baseUrl) under /pen-sdk.
package sdk.dk.sw.swblesdk.net;

import android.net.Uri;

import com.midero.homeschool.system.AppConfig;

public class ApiClient {
    private static String base() {
        return AppConfig.INSTANCE.getBaseUrl() + "/pen-sdk";
    }

    public static String getProgramDate(String code) {
        return base() + "/programs?code=" + Uri.encode(code);
    }

    public static String addAccount(String mac, int supplierType) {
        return base() + "/accounts?mac=" + Uri.encode(mac) + "&suppliertype=" + supplierType;
    }

    public static String PostDate() {
        return base() + "/statistics";
    }
}
