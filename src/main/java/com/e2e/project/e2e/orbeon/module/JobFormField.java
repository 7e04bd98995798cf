/*
 * Extends the form control bean with job bookkeeping strings, moves itself through an Android
 * Parcel, and reads the current answer back from whatever object sits in obj. getData branches on
 * type, casts obj to the matching widget class, copies that widget's value into value and returns
 * it. For businesslogic it also parses options to fill the customer, service and token fields. The
 * parcel constructor and writeToParcel must handle the same 21 strings in the same order, and
 * CREATOR connects them for Android.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.ui.local.BaseFormActivity;
import com.e2e.project.e2e.orbeon.ui.widget.XmlExcel;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiAudio;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiBusinesslogic;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiCalendar;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiCheckbox;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiEditBox;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiImage;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiLabel;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiPickOne;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiRadioButton;
import com.e2e.project.e2e.orbeon.ui.widget.XmlGuiSignature;
import com.e2e.project.e2e.orbeon.ui.widget.XmlRanking;
import com.e2e.project.e2e.orbeon.ui.widget.XmlRatingScale;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * Do not add any more fields!!!
 */
public class JobFormField extends OrbeonFormUIControlBean {
    /**
     * These job bookkeeping strings sit on top of the inherited control fields; all are null until
     * set or read from a parcel.
     */
    public String id;
    public String job_id;
    public String job_execute_id;
    public String from_location;
    public String status;
    public String jobstatus;
    public String modify_time;

    public JobFormField() {
    }

    /**
     * Reads 21 strings, mixing inherited control fields with the job fields, in exactly the order
     * writeToParcel writes them; a field added to only one side shifts every later value. obj is
     * not read, so a copy rebuilt from a parcel has no widget attached.
     */
    public JobFormField(Parcel in) {
        id = in.readString();
        type = in.readString();
        from_location = in.readString();
        jobstatus = in.readString();
        name = in.readString();
        label = in.readString();
        options = in.readString();
        values = in.readString();
        status = in.readString();
        dependon_id = in.readString();
        dependon_value = in.readString();
        visible = in.readString();
        value = in.readString();
        uid = in.readString();
        rules = in.readString();
        type_status = in.readString();
        limit = in.readString();
        required = in.readString();
        job_id = in.readString();
        job_execute_id = in.readString();
        modify_time = in.readString();
    }

    /**
     * JobExecute uses this through readTypedList to rebuild its jobFormField list.
     */
    public static final Parcelable.Creator<JobFormField> CREATOR = new Parcelable.Creator<JobFormField>() {
        @Override
        public JobFormField createFromParcel(Parcel in) {
            return new JobFormField(in);
        }

        @Override
        public JobFormField[] newArray(int size) {
            return new JobFormField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(from_location);
        dest.writeString(jobstatus);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(options);
        dest.writeString(values);
        dest.writeString(status);
        dest.writeString(dependon_id);
        dest.writeString(dependon_value);
        dest.writeString(visible);
        dest.writeString(value);
        dest.writeString(uid);
        dest.writeString(rules);
        dest.writeString(type_status);
        dest.writeString(limit);
        dest.writeString(required);
        dest.writeString(job_id);
        dest.writeString(job_execute_id);
        dest.writeString(modify_time);
    }

    @Override
    public String toString() {
        return "JobFormField{" +
                "from_location='" + from_location + '\'' +
                ", status='" + status + '\'' +
                ", id='" + id + '\'' +
                ", jobstatus='" + jobstatus + '\'' +
                ", job_execute_id='" + job_execute_id + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", job_id='" + job_id + '\'' +
                "} " + super.toString();
    }

    /**
     * Pulls the current answer from the object stored in obj, caches it in value and returns it.
     * type must be non-null, and obj must be the class paired with that type or the cast throws.
     * When obj is null or type matches no branch, value is left untouched and null is returned.
     */
    @Override
    public String getData() {
        String data = null;
        // Six text-like types share the edit box widget, so an email field and a numeric field are
        // read the same way.
        if (type.equals("input")
                || type.equals("text")
                || type.equals("numeric")
                || type.equals("textarea")
                || type.equals("email") ||
                type.equals("subject")) {
            if (obj != null) {
                XmlGuiEditBox b = (XmlGuiEditBox) obj;
                this.value = b.getValue();
                data = b.getValue();
            }
        } else if (type.equals("dropdown")) {
            if (obj != null) {
                XmlGuiPickOne po = (XmlGuiPickOne) obj;
                this.value = po.getValue();
                data = po.getValue();
            }
        } else if (type.equals("radiobutton")) {
            if (obj != null) {
                XmlGuiRadioButton rb = (XmlGuiRadioButton) obj;
                this.value = rb.getValue();
                data = rb.getValue();
            }
        } else if (type.equals("checkbox")) {
            if (obj != null) {
                XmlGuiCheckbox cb = (XmlGuiCheckbox) obj;
                this.value = cb.getValue();
                data = cb.getValue();
            }
        } else if (type.equals("image")) {
            if (obj != null) {
                XmlGuiImage im = (XmlGuiImage) obj;
                this.value = im.getValue();
                data = im.getValue();
            }
        } else if (type.equals("audio")) {
            if (obj != null) {
                XmlGuiAudio audio = (XmlGuiAudio) obj;
                this.value = audio.getValue();
                data = audio.getValue();
            }
        } else if (type.equals("ratingscale")) {
            if (obj != null) {
                XmlRatingScale ratingScale = (XmlRatingScale) obj;
                this.value = ratingScale.getValue();
                data = ratingScale.getValue();
            }
        } else if (type.equals("ranking")) {
            if (obj != null) {
                XmlRanking ranking = (XmlRanking) obj;
                this.value = ranking.getValue();
                data = ranking.getValue();
            }
        } else if (type.equals("annex")) {
            // Here obj is the hosting form activity rather than a widget; its imageAudios list of
            // Annex entries is turned into JSON, and that JSON becomes both value and the result.
            if (obj != null) {
                BaseFormActivity baseForm = (BaseFormActivity) obj;
                List<Annex> imageAudios = baseForm.imageAudios;
                Gson gson = new Gson();
                data = gson.toJson(imageAudios);
                this.value = data;

            }
        } else if (type.equals("businesslogic")) {
            if (obj != null) {
                XmlGuiBusinesslogic businesslogic = (XmlGuiBusinesslogic) obj;
                this.value = businesslogic.getValue();
                // Parsing failures are only printed, so the widget value is still returned. A null
                // businessLogicCreate, or an options string that parses to null, also ends up in
                // the generic catch and leaves the three business logic fields unchanged.
                try {
                    if (businessLogicCreate.equals("Y")) {
                        Gson gson = new Gson();
                        BusinesslogicOption businesslogicOption;
                        // options holds JSON with backslash-escaped quotes; replacing each \" with
                        // a bare quote makes it parseable, so {\"auto\":\"Y\"} becomes
                        // {"auto":"Y"}.
                        businesslogicOption = gson.fromJson(options.replace("\\\"", "\""), BusinesslogicOption.class);

                        businessLogicCustomerId = businesslogicOption.getCustomer_id();
                        // Concatenating with an empty string turns the int id into text, so 12
                        // becomes "12".
                        businessLogicServiceId = businesslogicOption.getService_id() + "";

                        businessLogicToken = businesslogicOption.getToken();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data = businesslogic.getValue();
            }
        } else if (type.equals("message")) {
            if (obj != null) {
                XmlGuiLabel la = (XmlGuiLabel) obj;
                this.value = la.getValue();
                data = la.getValue();
            }
        } else if (type.equals("calendar") || type.equals("time")) {
            if (obj != null) {
                XmlGuiCalendar calendar = (XmlGuiCalendar) obj;
                this.value = calendar.getValue();
                data = calendar.getValue();
            }
        } else if (type.equals("signature")) {
            if (obj != null) {
                XmlGuiSignature signature = (XmlGuiSignature) obj;
                this.value = signature.getValue();
                data = signature.getValue();
            }
        } else if (type.equals("excel")) {
            if (obj != null) {
                XmlExcel ex = (XmlExcel) obj;
                this.value = ex.getValue();
                data = ex.getValue();
            }
        }

        return data;
    }

}
