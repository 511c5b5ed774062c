/*
 * Talks to the server's REST API over HttpURLConnection: it fetches an access token, checks the
 * running agent's MD5 against the server's copy, checks the server version and downloads agent
 * jars and zip parts. Requests built by getConnection carry the stored bearer token and resolve
 * against the server URL plus "api/". Zip downloads keep the server's ETag in a ".etag" file in
 * the cache directory and send it back as If-None-Match on the next request, so an unchanged part
 * is answered with 304 and not downloaded again. Server information is fetched once and kept in a
 * static field that every instance shares.
 */
package com.sylevia.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylevia.agent.exceptions.AuthorizationException;
import com.sylevia.agent.exceptions.SquoreApiException;
import com.sylevia.agent.exceptions.SquoreCLIException;
import com.sylevia.agent.exceptions.SquoreUnavailableApiException;
import com.sylevia.agent.synchronisation.AgentPart;
import com.sylevia.agent.synchronisation.DtoAbout;
import com.sylevia.agent.synchronisation.DtoError;
import com.sylevia.agent.synchronisation.DtoWrapper;
import com.sylevia.squore.core.http.MediaTypeNames;
import com.sylevia.squore.core.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.codec.binary.Base64;

public class ApiUtils {

	private static final String TEXT_PLAIN = "text/plain";
	private static final String ETAG_FIELD = "ETag";
	private static final int BUFFER_SIZE = 4096;	
	static final String MSG_INCORRECT_URL = "The server url used in the command line is incorrect, please check it. Example of valid url:http://localhost:8180/";

	private final String serverUrl;
	private final boolean force;
	private final String token;
	private final File outputDir;
	private final String cacheDir;
    private final String agentFileName;
	
	private static DtoAbout dtoAbout;
	
	/**
	 * Values are copied from the parameters once; the force flag later decides whether saved ETags
	 * are sent with downloads.
	 */
	public ApiUtils(InputParameters parameters) {
		this.serverUrl = parameters.getUrl();
		this.token = parameters.getToken();
		this.outputDir = parameters.getOutputDir();
		this.cacheDir = parameters.getAgentTmpDir();
		this.force = parameters.isForceToRefresh();
        this.agentFileName = AgentUtils.getAgentFileName();
	}
	
	public static String getToken(String urlApi, String username, String password) throws AuthorizationException {
		HttpURLConnection connection = null;
		String token;
		try {
			URL url = new URL(urlApi + "token");
			connection = (HttpURLConnection)url.openConnection();

			String userPwd = username + ":" + password;

			// The header value is only the Base64 of "username:password" and carries no scheme
			// prefix; the bytes come from the platform's default charset.
			connection.setRequestProperty("Authorization", Base64.encodeBase64String(userPwd.getBytes()));
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", TEXT_PLAIN);
            
            token = get(connection, TEXT_PLAIN, "Check your user/password or token");
        } catch (Exception e) {
            throw new AuthorizationException(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return token;
    }
	
	/**
	 * Returns code 200 when the server's MD5 text equals the given one and 406 when it differs;
	 * any other status yields the server's own error, or a "No output." error with that status,
	 * and the server is then checked, which may throw instead.
	 */
	public DtoError checkAgentMd5(String md5) throws Exception {
		HttpURLConnection con = getConnection("agent/md5");

		DtoError result;
		
		try {

			con.setRequestMethod("GET");
	 		con.setRequestProperty("Accept", "*/*");
    		con.setRequestProperty("Content-Type", TEXT_PLAIN);
			
    		con.setDoOutput(true);
			int responseCode = con.getResponseCode();

			if (responseCode == 200) {
				// readStream joins lines with no separator, so the comparison is against the body
				// with its line breaks removed.
				String body = readStream(con.getInputStream());
				
				// MD5 check
				if (md5.equals(body)) {
					result = new DtoError(200, "Ok.");
				} else {
					result = new DtoError(406, "Agent needs to be updated.");
				}
			} else {
				String body;
				// Bodies of 4xx and above are only readable from the error stream. Other non-200
				// codes still use the input stream.
				if (responseCode >= 400) {
					body = readStream(con.getErrorStream());
				} else {
					body = readStream(con.getInputStream());
				}
				try {
					ObjectMapper mapper = new ObjectMapper();
					// A body that isn't a wrapped error (empty text, HTML and the like) falls
					// through to the generic error below.
					result = mapper.readValue(body, DtoWrapper.class).getError();
				} catch (Exception e) {
					result = new DtoError();
					result.setCode(responseCode);
					result.setMessage("No output.");
				}
				checkServer();
			}

		} finally {
			con.disconnect();
		}
		return result;
	}

	public void checkServer() throws SquoreCLIException {

		DtoAbout srvInfo; 
		try {
			 // The result is cached, so only the first call in the process sends a request; the
			 // URL has no trailing slash because getServerInfo adds "/about".
			 srvInfo = getServerInfo(serverUrl + "api");
		} catch (SSLHandshakeException e) {
			throw new SquoreCLIException("Security problem with the certificate : " + e.getMessage());
		} catch (Exception e) {
			if (Logger.ACTIVATE_DEBUG) e.printStackTrace();
			throw new SquoreCLIException("Cannot connect to the server. Reason :" +e.getMessage());
		}


		// ensure server version compatibility
		String majorVersion = srvInfo.getServerVersion().split("\\.")[0];
		int integerMajorVersion = Integer.parseInt(majorVersion);
		if(integerMajorVersion != 0 && integerMajorVersion <= 20) {
			throw new SquoreCLIException("The version of the server on this URL :" + serverUrl + " is not compatible. Please use the " + this.agentFileName + " with a server version 21.0 or 21.0+.");
		}
	}

	private HttpURLConnection getConnection(String path) throws IOException {

		URL url = new URL(serverUrl + "api/" + path);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();

		connection.setRequestProperty("Authorization", "Bearer " + token);
		return connection;
	}

	/**
	 * Disconnects the connection itself, so callers get only the body text back.
	 */
	public static String get(HttpURLConnection con, String accept, String msgException) throws IOException, SquoreApiException {
		
		try {
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept", accept);

			if (con.getResponseCode() != 200) {
				// For 503 the server's own error body becomes the exception text; every other
				// non-200 status uses the caller's message.
				if(con.getResponseCode() == 503) {
					String body = readStream(con.getErrorStream());
					throw new SquoreApiException(con, body);
				}
				throw new SquoreApiException(con, msgException);
			} else {
				// A 200 answer of another media type, such as a web page, is taken as a sign that
				// the URL doesn't point at the API.
				if(!MediaTypeNames.isCompatible(con.getContentType(), accept)) {
					throw new SquoreApiException(MSG_INCORRECT_URL);
				}
				
				return readStream(con.getInputStream());
			}
		} finally {
			con.disconnect();
		}
	}
	
	private static String readStream(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		return sb.toString();
	}
	
	/**
	 * Not synchronized: two threads calling at the same moment can each send a request, and the
	 * last one to finish sets the field.
	 */
	public static DtoAbout getServerInfo(String urlApi) throws IOException, SquoreApiException {
		
		if (dtoAbout == null) {
			
			URL url = new URL(urlApi + "/about");
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			String json = ApiUtils.get(connection, "application/json", "Cannot reach the Squore server.");
	
			ObjectMapper mapper = new ObjectMapper();
			dtoAbout = mapper.readValue(json, DtoAbout.class);
		}
		return dtoAbout;
	}

    public File downloadJar(final String apiPath, final String fileName, final boolean createTmpFile)
            throws IOException, SquoreApiException {
		HttpURLConnection con = getConnection("agent/download" + apiPath);
		// The ETag flag is false here, so jar downloads are always unconditional and always return
		// a file.
		return downloadFile(con, this.outputDir.getPath(), fileName, "jar", false, createTmpFile);
	}
	
	public File getZipFile(AgentPart part, boolean withEtag) throws IOException, SquoreApiException {
		HttpURLConnection con = getConnection("agent/download/" + part.getApiPath());
		return downloadFile(con, this.cacheDir, part.getName(), "zip", withEtag, false);
	}
	
	/**
	 * Returns null when the server answers 304, which can only happen after setEtag has sent
	 * If-None-Match; 503 and any other status except 200 throw.
	 */
	private File downloadFile(HttpURLConnection con, String targetDir, String fileName, String extension, boolean withEtag, boolean createTmpFile) throws IOException, SquoreApiException {

		if (withEtag) {
			setEtag(fileName, con);
		}

    	File file = null;

    	try {
    		con.setRequestMethod("GET");

    		if (con.getResponseCode() == 503) {
    			throw new SquoreUnavailableApiException();
    		} if (con.getResponseCode() != 200 && con.getResponseCode() != 304) {
    			throw new SquoreApiException(con);
    		}
    		if (con.getResponseCode() == 200) {
    			InputStream inputStream = con.getInputStream();
    			
    			if(createTmpFile) {
    				// A temporary copy goes to the cache directory whatever targetDir is, e.g. a
    				// jar named "agent" lands in cacheDir/agent.jar.
    				file = new File(new File(cacheDir), fileName + "." + extension);
    			} else {
    				file = new File(new File(targetDir), fileName + "." + extension);
    			}

    	        FileOutputStream outputStream = new FileOutputStream(file);

    	        try {
    	        	int bytesRead;
    	            byte[] buffer = new byte[BUFFER_SIZE];
    	            while ((bytesRead = inputStream.read(buffer)) != -1) {
    	                outputStream.write(buffer, 0, bytesRead);
    	            }
    	            
    	    		// The ETag is saved only after the whole body has been copied, so a download
    	    		// that fails partway leaves the earlier ETag in place and the next request
    	    		// stays conditional on it.
    	    		if (extension.equals("zip") || withEtag) {
    	    			writeEtag(fileName, con);
    	    		}

    	        } finally {
    	            outputStream.close();
    	            inputStream.close();
    	        }
    		}				

    	} finally {
    		con.disconnect();
    	}

    	return file;
    }

	private void writeEtag(String type, HttpURLConnection con) throws IOException {
		// Quotes are stripped, e.g. "\"abc\"" is stored as abc, and setEtag sends it back in that
		// form.
		String strEtag = con.getHeaderField(ETAG_FIELD).replace("\"", "");	
		File etag = getEtagFile(type);
		FileUtils.writeString(etag.toPath(), strEtag);
	}

	private void setEtag(String type, HttpURLConnection con) throws IOException {
		// With force set, no If-None-Match header is sent, so the server sends the full file with
		// 200.
		if (!force) {
			File etagFile = getEtagFile(type);
			if (etagFile.exists()) {
				// Only the first line of the file is used, which matches the single value that
				// writeEtag writes.
				String etag = Files.readAllLines(etagFile.toPath()).get(0);
				con.setRequestProperty("If-None-Match", etag);
			}
		}
	}

	private File getEtagFile(String type) {
		return new File(cacheDir, type + ".etag");
	}
}
