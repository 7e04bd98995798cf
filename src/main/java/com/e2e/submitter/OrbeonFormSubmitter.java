/*
 * Queues a form payload in the local database and hands SubmitWorker a task that posts every
 * queued form. A non-empty marker is stored after "||". When sending, the last "||" splits the
 * stored content back into payload and marker, and only the marker "sfb" selects the simple-form
 * endpoint. An entry is deleted only after a reply containing "success". Failures are logged, and
 * the entry stays queued for the next run.
 */
package com.e2e.submitter;

import android.content.Context;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.SubmitWorker;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormContent;
import com.e2e.project.e2e.utils.IOUtils;
import com.e2e.project.e2e.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbeonFormSubmitter implements Submitter {
	public static final String FILE_ORBEON_FORM_DATA = "file_orbeon_form_data";
	static final Logger logger = LoggerFactory.getLogger(OrbeonFormSubmitter.class);
	private Context context = BeemApplication.getInstance().getApplicationContext();

	@Override
	public void submitFormData(final String data, final String sfb) {
		// Passing UPLOAD_IN_SQLDATA as data only flushes what is already queued.
		if (data.equals(BeemApplication.UPLOAD_IN_SQLDATA)) {
			// queued forms only (nothing is added to the queue)
		} else if (!StringUtils.isEmpty(sfb)) {
			// Any non-empty marker is stored. A marker other than "sfb" still sends to addform,
			// and it is stripped from the payload.
			DataDBDao.getInstance(context).saveFormContent(data + "||" + sfb);
		} else {
			DataDBDao.getInstance(context).saveFormContent(data);
		}
		// 添加到提交队列, 并不需要等待
		Runnable command = new Runnable() {

			@Override
			public void run() {
				List<OrbeonFormContent> contents = DataDBDao.getInstance(context).getAllFormContent();
				for (OrbeonFormContent entry : contents) {
					InputStream is = null;
					String FormDataUrl;
					// The dotall lookahead splits only at the last "||", so "a||b||sfb" gives
					// ["a||b", "sfb"]. Content with no "||" stays whole in split[0].
					String[] split = entry.content.split("(?s)\\|\\|(?!.*\\|\\|)");
					if (split.length == 2 && split[1].equals("sfb")) {
						FormDataUrl = "https://server.example:8080/prod//v1/service/addsimpleform";
					} else {
						FormDataUrl = "https://server.example:8080/prod//service/addform";
					}
					try {
						String jsonform = URLEncoder.encode(split[0], "utf-8");

						URL url = new URL(FormDataUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						// Ten-second connect and read timeouts keep one unreachable entry from
						// stalling the rest for long.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						conn.setRequestProperty("Content-Type", "text/html");
						DataOutputStream out = new DataOutputStream(conn.getOutputStream());
						out.writeBytes(jsonform);
						out.flush();
						out.close();
						is = conn.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
							if (sb.toString().contains("success")) {
								// The entry is removed as soon as "success" appears anywhere in
								// the response read so far.
								DataDBDao.getInstance(context).deleteFormContent(entry.id);
							}
						}
						logger.debug(">> ret: " + sb.toString());
					} catch (UnsupportedEncodingException e) {
						logger.error("Failed to decode utf-8 string", e);
					} catch (MalformedURLException e) {
						logger.error("MalformedURL", e);
					} catch (ProtocolException e) {
						logger.error("Protocol exception", e);
					} catch (IOException e) {
						logger.error("Network exception", e);
					} finally {
						// The response stream is closed even when sending or reading failed.
						IOUtils.safeClose(is);

					}
				}
			}

		};
		SubmitWorker.run(command);
	}
}
