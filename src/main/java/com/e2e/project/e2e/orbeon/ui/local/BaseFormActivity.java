/*
 * Base activity for form screens, holding a string map of form values and a list of attachments,
 * and requiring subclasses to save control values and redraw.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;

import com.e2e.project.e2e.orbeon.module.Annex;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseFormActivity extends Activity {

		public HashMap<String, String> formMap = new HashMap<String, String>();
		public List<Annex> imageAudios = new ArrayList<Annex>();
		
		public abstract void saveData(List<OrbeonFormUIControlBean> controlBeans);

		public abstract void redrawForm();	
}
