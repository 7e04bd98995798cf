/*
 * Groups an ordered list of OrbeonFormUIControlBean controls under a section's label, name, id,
 * page and title, and parcels them. writeToParcel writes label and name, then the controls list,
 * then id, page and title. The Parcel constructor reads the same order, and each control's widget
 * obj is dropped on the way.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrbeonFormUISectionBean implements Parcelable {
    public String label, name,id,page,title;
    public List<OrbeonFormUIControlBean> controls = new ArrayList<OrbeonFormUIControlBean>();

    public OrbeonFormUISectionBean() {
    }


    public static final Creator<OrbeonFormUISectionBean> CREATOR = new Creator<OrbeonFormUISectionBean>() {

        @Override
        public OrbeonFormUISectionBean createFromParcel(Parcel source) {
            return new OrbeonFormUISectionBean(source);
        }

        @Override
        public OrbeonFormUISectionBean[] newArray(int size) {
            return new OrbeonFormUISectionBean[size];
        }
    };

    public OrbeonFormUISectionBean(Parcel in) {
        this.label = in.readString();
        this.name = in.readString();
        // Controls go into the list made by the field initializer, each through the control bean's
        // creator, so their strings must follow the control's own write order.
        in.readTypedList(this.controls, OrbeonFormUIControlBean.CREATOR);
        this.id = in.readString();
        this.page = in.readString();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(name);
        dest.writeTypedList(controls);
        dest.writeString(id);
        dest.writeString(page);
        dest.writeString(title);
    }

}
