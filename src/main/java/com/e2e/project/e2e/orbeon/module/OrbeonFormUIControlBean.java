/*
 * Models one form control: its label, name, type, rules, dependency and business-logic settings,
 * plus obj, the live widget that shows it. The Parcel constructor and writeToParcel move
 * twenty-two strings in one fixed order. obj is not written, so a bean rebuilt from a Parcel has
 * no widget. getData links screen to model: it picks the widget class by type, reads the widget's
 * current value, stores it in value and returns it. For business-logic controls it also copies ids
 * and a token out of the options JSON.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.e2e.project.e2e.orbeon.ui.local.RunForm;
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
 * options, type, values and value are inherited from TimeSheetBaseUIControlBean; the Parcel code
 * below reads and writes them alongside this class's own fields.
 */
public class OrbeonFormUIControlBean extends TimeSheetBaseUIControlBean implements Parcelable {

	/**
	 * When businessLogicCreate is "Y", getData fills the customer id, service id and token from
	 * options; any other value leaves them as they are.
	 */
	public String businessLogicCreate = "N", businessLogicSchema = "", businessLogicCustomerId = "",
			businessLogicServiceId = "", businessLogicToken = "", location = "";
	/**
	 * Visibility flags held as strings, defaulting to "false", and parcelled as strings.
	 */
	public String isVisible = "false", isWeatherVisible = "false";
	public String required, label, name, dependon_id, dependon_value, visible, rules, uid, type_status, limit;
	/**
	 * getData casts this to the widget class matching type, so a widget of another class throws
	 * ClassCastException. It is never parcelled.
	 */
	public Object obj;// Widget GUI objects

	/**
	 * Only this constructor defaults required to "Y"; the Parcel constructor takes whatever was
	 * written, which may be null.
	 */
	public OrbeonFormUIControlBean() {
		this.required = "Y";
	}

	/**
	 * Field order must mirror writeToParcel exactly. obj stays null because it is never written.
	 */
	public OrbeonFormUIControlBean(Parcel in) {
		this.label = in.readString();
		this.name = in.readString();
		this.options = in.readString();
		this.required = in.readString();
		this.type = in.readString();
		this.values = in.readString();
		this.value = in.readString();
		this.dependon_id = in.readString();
		this.dependon_value = in.readString();
		this.visible = in.readString();
		this.rules = in.readString();
		this.uid = in.readString();
		this.businessLogicCreate = in.readString();
		this.businessLogicSchema = in.readString();
		this.businessLogicCustomerId = in.readString();
		this.businessLogicServiceId = in.readString();
		this.businessLogicToken = in.readString();
		this.location = in.readString();
		this.isVisible = in.readString();
		this.isWeatherVisible = in.readString();
		this.type_status = in.readString();
		this.limit = in.readString();
	}

	public static final Creator<OrbeonFormUIControlBean> CREATOR = new Creator<OrbeonFormUIControlBean>() {

		@Override
		public OrbeonFormUIControlBean createFromParcel(Parcel source) {
			return new OrbeonFormUIControlBean(source);
		}

		@Override
		public OrbeonFormUIControlBean[] newArray(int size) {
			return new OrbeonFormUIControlBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(name);
		dest.writeString(options);
		dest.writeString(required);
		dest.writeString(type);
		dest.writeString(values);
		dest.writeString(value);
		dest.writeString(dependon_id);
		dest.writeString(dependon_value);
		dest.writeString(visible);
		dest.writeString(rules);
		dest.writeString(uid);
		dest.writeString(businessLogicCreate);
		dest.writeString(businessLogicSchema);
		dest.writeString(businessLogicCustomerId);
		dest.writeString(businessLogicServiceId);
		dest.writeString(businessLogicToken);
		dest.writeString(location);
		dest.writeString(isVisible);
		dest.writeString(isWeatherVisible);
		dest.writeString(type_status);
		dest.writeString(limit);
	}

	/**
	 * Returns the widget's current value for the control's type and also caches it in value.
	 * Returns null when obj is null or type matches no branch, and then value is left unchanged.
	 * type must be non-null, since each test calls type.equals.
	 */
	public String getData() {
		// Five text-like types share the edit box widget; for example type "email" with an
		// XmlGuiEditBox in obj returns whatever the box currently holds.
		if (type.equals("input") || type.equals("text") || type.equals("numeric") || type.equals("textarea")
				|| type.equals("email")) {
			if (obj != null) {
				XmlGuiEditBox b = (XmlGuiEditBox) obj;
				this.value = b.getValue();
				return b.getValue();
			}
		} else if (type.equals("dropdown")) {
			if (obj != null) {
				XmlGuiPickOne po = (XmlGuiPickOne) obj;
				this.value = po.getValue();
				return po.getValue();
			}
		} else if (type.equals("radiobutton")) {
			if (obj != null) {
				XmlGuiRadioButton rb = (XmlGuiRadioButton) obj;
				this.value = rb.getValue();
				return rb.getValue();
			}
		} else if (type.equals("checkbox")) {
			if (obj != null) {
				XmlGuiCheckbox cb = (XmlGuiCheckbox) obj;
				this.value = cb.getValue();
				return cb.getValue();
			}
		} else if (type.equals("image")) {
			if (obj != null) {
				XmlGuiImage im = (XmlGuiImage) obj;
				this.value = im.getValue();
				return im.getValue();
			}
		} else if (type.equals("audio")) {
			if (obj != null) {
				XmlGuiAudio audio = (XmlGuiAudio) obj;
				this.value = audio.getValue();
				return audio.getValue();
			}
		} else if (type.equals("ratingscale")) {
			if (obj != null) {
				XmlRatingScale ratingScale = (XmlRatingScale) obj;
				this.value = ratingScale.getValue();
				return ratingScale.getValue();
			}
		} else if (type.equals("ranking")) {
			if (obj != null) {
				XmlRanking ranking = (XmlRanking) obj;
				this.value = ranking.getValue();
				return ranking.getValue();
			}
		} else if (type.equals("annex")) {
			if (obj != null) {
				// For annex, obj is the RunForm itself: its imageAudios list is serialised by Gson
				// to a JSON string, which becomes the value.
				RunForm runForm = (RunForm) obj;
				List<Annex> list = runForm.imageAudios;
				Gson gson = new Gson();
				String json = gson.toJson(list);
				this.value = json;
				return json;
			}
		} else if (type.equals("businesslogic")) {
			if (obj != null) {
				XmlGuiBusinesslogic bl = (XmlGuiBusinesslogic) obj;
				this.value = bl.getValue();
				Gson gson = new Gson();
				try {
					// Each backslash-quote pair in options is turned into a plain quote before
					// Gson parses it into BusinesslogicOption, so {\"token\":\"t1\"} becomes
					// {"token":"t1"}.
					if (businessLogicCreate.equals("Y")) {
						BusinesslogicOption bls = gson.fromJson(options.replace("\\\"", "\""),
								BusinesslogicOption.class);
						businessLogicCustomerId = bls.getCustomer_id();
						// Prefixing with an empty string turns the service id into text whatever
						// its type, e.g. 42 becomes "42".
						businessLogicServiceId = "" + bls.getService_id();
						businessLogicToken = bls.getToken();

					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return bl.getValue();
			}
		} else if (type.equals("message")) {
			if (obj != null) {
				XmlGuiLabel ml = (XmlGuiLabel) obj;
				this.value = ml.getValue();
				return ml.getValue();
			}
		} else if (type.equals("calendar") || type.equals("time")) {
			if (obj != null) {
				XmlGuiCalendar calendar = (XmlGuiCalendar) obj;
				this.value = calendar.getValue();
				return calendar.getValue();
			}
		} else if (type.equals("signature")) {
			if (obj != null) {
				XmlGuiSignature signature = (XmlGuiSignature) obj;
				this.value = signature.getValue();
				return signature.getValue();
			}
		} else if (type.equals("excel")) {
			if (obj != null) {
				XmlExcel excel = (XmlExcel) obj;
				this.value = excel.getValue();
				return excel.getValue();
			}
		}
		// Reached for unknown types and for any known type whose widget is absent.
		return null;
	}

	@Override
	public String toString() {
		return "OrbeonFormUIControlBean{" +
				"label='" + label + '\'' +
				", name='" + name + '\'' +
				", options='" + options + '\'' +
				", required='" + required + '\'' +
				", type='" + type + '\'' +
				", values='" + values + '\'' +
				", value='" + value + '\'' +
				", dependon_id='" + dependon_id + '\'' +
				", dependon_value='" + dependon_value + '\'' +
				", visible='" + visible + '\'' +
				", rules='" + rules + '\'' +
				", type_status='" + type_status + '\'' +
				", limit='" + limit + '\'' +
				", uid='" + uid + '\'' +
				", businessLogicCreate='" + businessLogicCreate + '\'' +
				", businessLogicSchema='" + businessLogicSchema + '\'' +
				", businessLogicCustomerId='" + businessLogicCustomerId + '\'' +
				", businessLogicServiceId='" + businessLogicServiceId + '\'' +
				", businessLogicToken='" + businessLogicToken + '\'' +
				", location='" + location + '\'' +
				", obj=" + obj +
				", isVisible='" + isVisible + '\'' +
				", isWeatherVisible='" + isWeatherVisible + '\'' +
				'}';
	}
}
