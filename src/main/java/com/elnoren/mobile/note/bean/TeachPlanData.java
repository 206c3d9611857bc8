/*
 * Pairs a TeachPlan with an OperationAuth and passes both through a Parcel. The plan is written
 * first and the operation second, and the Parcel constructor reads them in that order. Only the
 * Parcel constructor is declared, so instances are built through CREATOR and changed with the
 * setters.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.OperationAuth;

public class TeachPlanData implements Parcelable {

    private OperationAuth operation;
    private TeachPlan plan;

    public OperationAuth getOperation() {
        return operation;
    }

    public void setOperation(OperationAuth operation) {
        this.operation = operation;
    }

    public TeachPlan getPlan() {
        return plan;
    }

    public void setPlan(TeachPlan plan) {
        this.plan = plan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written with writeParcelable, so a null plan or operation is restored as
        // null; the constructor resolves each type with its own class loader.
        dest.writeParcelable(this.plan, flags);
        dest.writeParcelable(this.operation, flags);
    }

    public TeachPlanData(Parcel in) {
        this.plan = in.readParcelable(TeachPlan.class.getClassLoader());
        this.operation = in.readParcelable(OperationAuth.class.getClassLoader());
    }

    public static final Parcelable.Creator<TeachPlanData> CREATOR = new Parcelable.Creator<TeachPlanData>() {
        @Override
        public TeachPlanData createFromParcel(Parcel in) {
            return new TeachPlanData(in);
        }

        @Override
        public TeachPlanData[] newArray(int size) {
            return new TeachPlanData[size];
        }
    };
}
