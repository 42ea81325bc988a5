/*
 * Carries the login, plan and course details plus display flags for a plan order, moved between
 * screens as a Parcelable Intent extra by Payment.planOrder and planCourseOrder. Two validity
 * checks state which fields each order type needs. Serialization writes and reads the fields in
 * one fixed order.
 */
package com.ixdalio.rx.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class is used to configure the plan order configuration.
 */
public class PlanOrderConfiguration implements Parcelable {

    private String loginName;
    private String planId;
    private String planName;

    private String courseId;
    private String courseName;

    private String image;

    /**
     * Display flag for the price; like the other flags, it defaults to false when not set.
     */
    private boolean isShowPrice;
    //是否显示支付宝.
    private boolean isShowAlipay;

    // 配置是否显示激活卡.
    private boolean isShowActivateCard;

    public PlanOrderConfiguration() {

    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isShowPrice() {
        return isShowPrice;
    }

    public void setShowPrice(boolean showPrice) {
        isShowPrice = showPrice;
    }

    public boolean isShowAlipay() {
        return isShowAlipay;
    }

    public void setShowAlipay(boolean showAlipay) {
        isShowAlipay = showAlipay;
    }

    public boolean isShowActivateCard() {
        return isShowActivateCard;
    }

    public void setShowActivateCard(boolean showActivateCard) {
        isShowActivateCard = showActivateCard;
    }

    /**
     * Requires login name, plan id and plan name to be non-empty. Course fields are ignored, so a
     * plan-only order with a null courseId still passes.
     */
    public boolean isPlanArgValid() {
        return !TextUtils.isEmpty(loginName)
                && !TextUtils.isEmpty(planId)
                && !TextUtils.isEmpty(planName);
    }

    /**
     * Adds courseId and courseName to the plan check. For example, planId "p1" with an empty
     * courseName returns false.
     */
    public boolean isPlanCourseArgValid() {
        return !TextUtils.isEmpty(loginName)
                && !TextUtils.isEmpty(planId)
                && !TextUtils.isEmpty(planName)
                && !TextUtils.isEmpty(courseId)
                && !TextUtils.isEmpty(courseName);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and bytes and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. Reordering or
        // adding a field on only one side shifts every later value.
        dest.writeString(this.loginName);
        dest.writeString(this.planId);
        dest.writeString(this.planName);
        dest.writeString(this.courseId);
        dest.writeString(this.courseName);
        dest.writeString(this.image);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.isShowPrice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowAlipay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowActivateCard ? (byte) 1 : (byte) 0);
    }

    protected PlanOrderConfiguration(Parcel in) {
        this.loginName = in.readString();
        this.planId = in.readString();
        this.planName = in.readString();
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.image = in.readString();
        this.isShowPrice = in.readByte() != 0;
        this.isShowAlipay = in.readByte() != 0;
        this.isShowActivateCard = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild the object from the Intent extra on the receiving screen.
     */
    public static final Parcelable.Creator<PlanOrderConfiguration> CREATOR = new Parcelable.Creator<PlanOrderConfiguration>() {
        @Override
        public PlanOrderConfiguration createFromParcel(Parcel source) {
            return new PlanOrderConfiguration(source);
        }

        @Override
        public PlanOrderConfiguration[] newArray(int size) {
            return new PlanOrderConfiguration[size];
        }
    };
}
