/*
 * Reads the MAX ad unit IDs, the IAB signature key and the privacy policy URL through
 * MetaDataUtils by key, once, when the class first loads. The fields are public and not final, so
 * a change affects only ad objects created afterwards.
 */
package com.fenvabex.ads.googlemax;

import com.fenvabex.utils.MetaDataUtils;

public class LBMaxAdsId {
    public static String MAX_BANNER_ID = MetaDataUtils.getValueCaseToString("MAX_BANNER_ID");
    public static String MAX_INTERSTITIAL_ID = MetaDataUtils.getValueCaseToString("MAX_INTERSTITIAL_ID");
    public static String MAX_VIDEO_ID = MetaDataUtils.getValueCaseToString("MAX_VIDEO_ID");
    public static String MAX_MREC_ID = MetaDataUtils.getValueCaseToString("MAX_MREC_ID");
    public static String GOOGLE_IAB_SIGNATURE_BASE64 = MetaDataUtils.getValueCaseToString("GOOGLE_IAB_SIGNATURE_BASE64");
    public static String MAX_PRIVACY_POLICY = MetaDataUtils.getValueCaseToString("MAX_PRIVACY_POLICY");
}
