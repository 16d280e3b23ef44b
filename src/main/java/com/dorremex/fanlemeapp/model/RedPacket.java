/*
 * Plain Serializable holder with public fields set directly. Amounts and flags are kept as text;
 * only the total and remaining packet counts are ints.
 */
package com.dorremex.fanlemeapp.model;

import java.io.Serializable;

/**
 * Head of a red packet, named as the server sends it; passed between screens as an extra.
 */
public class RedPacket implements Serializable {

    public String packageId;

    public String revId;

    public String packageType;

    public String totalAmount;

    public String leftAmount;

    public int packageCount;

    public int leftPackageCount;

    public String remark;

    public String sendId;

    public String sendName;

    public String sendHeadUrl;

    public String revTag;

    public String revAmount;

    public String invalidTag;

    public String packageDetail;
}
