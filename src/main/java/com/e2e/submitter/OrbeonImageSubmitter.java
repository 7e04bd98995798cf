/*
 * Uploads every file listed in an upload log to a server in resumable chunks. uploadFile may first
 * add an entry to the log, then hands a runnable to SubmitWorker that walks the whole log. For
 * each file that exists, it asks the server how many bytes it already holds, seeks past them, and
 * posts the rest in 1 MB pieces as multipart requests carrying form id, uuid, type, name and total
 * size. Only when every reply contains "success" is the entry deleted and pending jobs submitted;
 * otherwise the entry stays for a later pass.
 */
package com.e2e.submitter;

import android.content.Context;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.SubmitWorker;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.OrbeonFormImage;
import com.e2e.project.e2e.utils.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbeonImageSubmitter implements Submitter{
	/**
	 * Taken once in the constructor and used for every DataDBDao lookup.
	 */
	private Context context;
	/**
	 * Must match in the Content-Type header and in every delimiter written into the body.
	 */
	static final String BOUNDARY = "----WebKitFormBoundarykmugUVUL4v3BkFpT";
	static final Logger logger = LoggerFactory.getLogger(OrbeonImageSubmitter.class);

	public OrbeonImageSubmitter() {
		context = BeemApplication.getInstance().getApplicationContext();
	}

	/**
	 * Processes the entire log, not just this file, so entries left by earlier failed runs are
	 * retried on each call.
	 */
	public void uploadFile(String filepath,String formid,String uuid,String type)
	{
		// With this marker path no entry is recorded and the call only retries what the log
		// already holds.
		if(!filepath.equals(BeemApplication.UPLOAD_IN_SQLDATA))
			DataDBDao.getInstance(context).saveUploadLog(filepath, formid, uuid,type);
		Runnable runnable = new Runnable() 
		{
			
			@Override
			public void run() 
			{
				
				logger.info("ready upload Image");
				List<OrbeonFormImage> data = DataDBDao.getInstance(context).getAllUploadLog();
				
				for (OrbeonFormImage f : data) 
				{
					HttpURLConnection conn = null;
					DataOutputStream dos = null;
					InputStreamReader in = null;
					int n = 0;
					RandomAccessFile raf = null;
					ByteArrayOutputStream baos = null;
					try 
					{
						File file = new File(f.filepath);
						// Missing files are skipped without deletion, so their entries stay in the
						// log.
						if (file.exists())
						{
							raf = new RandomAccessFile(file, "r");
							/*Code start here to get file size and seek raf to that point so we upload only new data*/
							String request = "";
							if(f.type.equals("image") || f.type.equals("signature"))
							{
								request = "https://prod01.formhost.example:8080/prod//service/imgsize/" + f.formId + "/" + f.uuid;
							}
							else if(f.type.equals("audio"))
							{
								request = "https://prod01.formhost.example:8080/prod//service/audiosize/"+f.formId +"/" + f.uuid; 
							}
							HttpClient httpclient  =  new DefaultHttpClient();
							HttpUriRequest httpRequest = new HttpGet(request);
							httpRequest.setHeader("User-Agent",System.getProperties().getProperty("http.agent") + " E2E");
							HttpResponse response  =  httpclient.execute(httpRequest);
							String fileSize = read(response);
							logger.info("Get file size response:" + fileSize);
							// The server's byte count becomes the resume offset: for a 5 MB file
							// with 3145728 bytes reported, the seek lands at 3 MB and the loop
							// sends two 1 MB chunks. A non-numeric reply throws
							// NumberFormatException, caught below, and the entry is kept.
							int fSize = Integer.valueOf(fileSize.trim());
							raf.seek(fSize);
							baos = new ByteArrayOutputStream();
							/*Code end here to get file size and seek raf to that point so we upload only new data*/
							byte[] buffer = new byte[1024*1024];
							// Stays true when nothing remains past the offset, so an already
							// complete file still has its entry deleted.
							boolean uploaded = true;
							while((n=raf.read(buffer)) != -1)
							{
							logger.info("Read bytes:" + n);
							baos = new ByteArrayOutputStream();
							baos.write(buffer,0,n);
							byte[] entityData = baos.toByteArray();
							baos.close();
							URL url = new URL("https://prod01.formhost.example:8080/prod//service/fileupload");
							// A new connection is opened for every chunk.
							conn = (HttpURLConnection) url.openConnection();
							conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ BOUNDARY);
							conn.setRequestProperty("Connection", "keep-alive");
							conn.setRequestMethod("POST");
							conn.setConnectTimeout(10000);
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.connect();
							dos = new DataOutputStream(conn.getOutputStream());
							StringBuilder sb = new StringBuilder();
							/*Add formid,uuid,type,filename,filesize,imgBytes params in data stream*/
							sb.append("--").append(BOUNDARY).append("\r\n");
							sb.append("Content-Disposition: form-data;name=\"form_id\"" + "\r\n\r\n"+ f.formId + "\r\n");
							sb.append("--").append(BOUNDARY).append("\r\n");
							sb.append("Content-Disposition: form-data;name=\"uuid\"" + "\r\n\r\n" + f.uuid+ "\r\n");
							sb.append("--").append(BOUNDARY).append("\r\n");
							sb.append("Content-Disposition: form-data;name=\"type\"" + "\r\n\r\n" + f.type+ "\r\n");
							sb.append("--").append(BOUNDARY).append("\r\n");
							if(f.type.equals("image") || f.type.equals("signature"))
							{
							sb.append("Content-Disposition: form-data;name=\"filename\"" + "\r\n\r\n"+ f.uuid + ".jpg" + "\r\n");
							}
							else if(f.type.equals("audio"))
							{
							sb.append("Content-Disposition: form-data;name=\"filename\"" + "\r\n\r\n"+ f.uuid + ".wav" + "\r\n");
							}
							sb.append("--").append(BOUNDARY).append("\r\n");
							// Sends the whole local file length on every request, not this chunk's
							// size n.
							sb.append("Content-Disposition: form-data;name=\"filesize\"" + "\r\n\r\n"+ file.length() + "\r\n");
							sb.append("--").append(BOUNDARY).append("\r\n");
							if(f.type.equals("image") || f.type.equals("signature"))
							{
							sb.append("Content-Disposition: form-data;Content-Type:image/jpeg;name=\"file\";filename=\""
									+ f.uuid.toString() + ".jpg" + "\"" + "\r\n\r\n");
							}
							else if(f.type.equals("audio"))
							{
							sb.append("Content-Disposition: form-data;Content-Type:audio/mp3;name=\"file\";filename=\""
											+ f.uuid.toString() + ".mp3" + "\"" + "\r\n\r\n");
							}
							// Order matters: part headers, raw chunk bytes, a CRLF, then the
							// closing boundary with its trailing dashes.
							dos.write(sb.toString().getBytes("UTF-8"));
							dos.write(entityData, 0, entityData.length);
							dos.write("\r\n".getBytes("UTF-8"));
							String endString = "--" + BOUNDARY + "--" + "\r\n";
							byte[] endData = endString.getBytes("UTF-8");
							dos.write(endData);
							dos.flush();
							dos.close();
							in = new InputStreamReader(conn.getInputStream());
							BufferedReader bufferedreader = new BufferedReader(in);
							String line = "";
							String resultData = "";
							while ((line = bufferedreader.readLine()) != null) {
								resultData += line;
							}

							logger.info("Submit result: resultData  = "
									+ resultData + ", n = " + n);
							// Any reply without "success" stops this file, so its later chunks are
							// not sent; the next run asks for the size again and resumes from
							// there.
							if (!resultData.contains("success")) {
								uploaded = false;
								break;
							}
							}
							raf.close();
							if (uploaded) {
								// Runs once per completed file, after all of its chunks have been
								// accepted.
								DataDBDao.getInstance(context).deleteUploadLog(f.id);
								logger.info("Image uploaded, time to submit job");
								JobsSubmitter.getInstance().submitPendingData();
							}
						}
					} catch (UnsupportedEncodingException e) 
					{
						logger.error("Unsupport encoding",e);
					} catch (ClientProtocolException e) {
						logger.error("Client protocol exception",e);
					} catch (FileNotFoundException e) 
					{
						logger.error("File not found",e);
					} catch (ProtocolException e) 
					{
						logger.error("Protocol exception",e);
					} catch (MalformedURLException e) 
					{
						logger.error("Malformed URL",e);
					} catch (NumberFormatException e)
					{
						logger.error("Bad file size",e);
					} catch (IOException e) 
					{
						logger.error("Generic IO exception",e);
					} finally 
					{
						// Runs even after an exception; only the last chunk's connection is still
						// referenced here to disconnect.
						IOUtils.safeClose(raf, baos, dos, in);
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}
		};
		SubmitWorker.run(runnable);
	}
	/**
	 * Returns the response body as a string, or an empty string if reading fails; it inflates the
	 * body when Content-Encoding contains "gzip", in any letter case.
	 */
	private String read(HttpResponse response) {
		String result="";
		HttpEntity entity = response.getEntity();
		 
		InputStream inputStream;
		try {
			inputStream = entity.getContent();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
		    
		    Header contentEncoding = response.getFirstHeader("Content-Encoding");
		    if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
		        inputStream = new GZIPInputStream(inputStream);
		    }
		 
		    int readBytes = 0;
		    byte[] sBuffer = new byte[512];
		    while ((readBytes = inputStream.read(sBuffer)) != -1) {
		      content.write(sBuffer, 0, readBytes);
		    }
		    // Decoded with the platform default charset.
		    result = new String(content.toByteArray());
		    return result;
		} catch (IllegalStateException e) {
			 e.printStackTrace();
		}catch (IOException e) {
			 e.printStackTrace();
		}
		return result;
	}
}
