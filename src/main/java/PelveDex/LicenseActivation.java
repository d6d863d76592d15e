/*
 * Requests license data from a license server and saves it as the product base name plus .lic
 * inside a given directory. An empty product key selects a trial, which then needs a name and an
 * email; a key requests a full license. The location must be set, exist and be a directory before
 * any request is made. requestLicense downloads the response, and execute writes it only if it
 * starts with the expected marker.
 */
package PelveDex;

final class LicenseActivation implements RequestSigner{

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute(OperationContext context) throws ApiException {
		String name = context.getInput("Name");
		String email = context.getInput("Email");
		String serial = context.getInput("ProductKey");
		String location = context.getInput("FileLocation");
		
		boolean isTrial = StringUtil.isNullOrEmpty(serial);
		if (isTrial) {
			if (StringUtil.isNullOrEmpty(name))
				throw ExceptionFactory.create("", "The 'Name' is required.", new Object[0]);
			if (StringUtil.isNullOrEmpty(email))
				throw ExceptionFactory.create("", "The 'Email' is required.", new Object[0]);
		}

		if (StringUtil.isNullOrEmpty(location))
			throw ExceptionFactory.create("", "The 'FileLocation' is required.", new Object[0]);

		if (!StringUtil.fileExists(location))
			throw ExceptionFactory.create("", "The location doesn't exist. '{0}'", new Object[] {location});

		if (!StringUtil.isDirectory(location))
			throw ExceptionFactory.create("", "The FileLocation should be a directory name.", new Object[0]);

		// setup settings
		String productName = ProductInfo.productCode;
		String productVersion = ProductInfo.build;
		String productBaseName = ProductInfo.baseName;
		String lang = ProductInfo.getProperty("Lang");

		// A language other than English, compared case-insensitively, adds the language as a path
		// segment on the server; an empty one uses the plain server.
		String server = !(StringUtil.isNullOrEmpty(lang)||StringUtil.equalsIgnoreCase("en", lang)) ? "license-server.example/" + lang : "license-server.example";
		String licType = isTrial ? "trial license"
				: "license";
		String nodeID = MachineInfo.getNodeId();
		StringBuilder url = new StringBuilder();
		url.append("https://").append(server).append("/lic/").append("?prod=")
				.append(productName).append("&nodeid=").append(nodeID)
				.append("&bld=").append(productVersion).append("&c=")
				.append("1").append("&setup=").append("true");

		// Trial and full requests differ in the action and the extra parameters; only the full
		// request carries the product key.
		if (isTrial) {
			url.append("&a=").append("itrial");
			url.append("&exp=").append("0");
		} else {
			url.append("&sno=").append(serial);
			url.append("&rtk=").append("true");
			url.append("&a=").append("xset");
		}
		// Name and email are sent only when both are given, and this holds for a full license as
		// well.
		if (!StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(email)) {
			url.append("&name=").append(name);
			url.append("&email=").append(email);
			url.append("&canemail=").append("0");
		}
		String licDataStr = requestLicense(url.toString(),licType);

		// valid license data starts with "REGEDIT4"
		if (!licDataStr.startsWith("REGEDIT4"))
			throw ExceptionFactory.create("", "Invalid {0} data: {1}", new Object[] {
					licType, licDataStr });

		// the license file will be written to the 'FileLocation' folder
		String licFileStr = StringUtil.combinePath(
				location, productBaseName + ".lic");

		// Any write error is rethrown with the license type in the message and the original
		// exception passed along.
		try {
			FileHelper.writeText(FileContext.DEFAULT, licDataStr, licFileStr, 2, false);
		} catch (Exception ex) {
			throw ExceptionFactory.create("", "Unable to write {0} file: {1}", new Object[] {
					licType, StringUtil.errorMessage(ex), ex });

		}
	}

	/**
	 * Fetches the URL with redirects followed and returns the body as a string; any failure during
	 * the request is raised as a download error naming the license type.
	 */
	private String requestLicense(String licUrl,String licType)throws ApiException {
		WebRequest request = new WebRequest(null, this);
		try {
			request.config("EncodeURL=true");
			request.setFollowRedirects(1);
			request.setOtherHeaders("x-skip-download: true");

			request.setAutoRedirect(true);
			// Security mode 1 is set unless the UseManagedSecurityAPI configuration is true.
			if (!StringUtil.parseBoolean(request.config("UseManagedSecurityAPI"), false)){
				request.setSecurityMode(1);
			}

			request.get(licUrl.toString());
		} catch (Exception ex) {
			throw ExceptionFactory.create("", "Unable to download {0} file: {1}", new Object[] {
					licType, StringUtil.errorMessage(ex), ex});

		}

		return StringUtil.bytesToString(request.getResponseBody());
		
	}

}
