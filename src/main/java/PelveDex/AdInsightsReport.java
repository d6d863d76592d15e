/*
 * Generates a report definition script from the fields and breakdowns a user selects, then writes
 * it to a file, to a supplied stream or to a base64 output. execute first gets every name that
 * must be matched from buildInputList, which checks each comma-separated selection through
 * parseFieldList. It keeps the template definitions whose name is in that list and fails if any
 * name stays unmatched. The kept definitions feed the column builder, buildOptions adds
 * snake-cased breakdown and date settings to the context settings, and ScriptWriter turns the
 * table, columns and settings into script text. The inherited connection field is set from the
 * context before any column is built.
 */
package PelveDex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class AdInsightsReport extends AbstractInsightsExecutor implements RequestSigner{

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ApiException{
		AttributeSet attrs=context.getInputs();
		// The list holds every fixed input name plus each selected field and breakdown; a name is
		// removed once a template matches it, so whatever remains is an input no template knows.
		List<String> inputs=buildInputList(attrs);
		List<AttributeSet> templateDefs=new ArrayList<AttributeSet>();
		try{
			ConnectionProperties connectionProps=(ConnectionProperties)context.getObject("CONNECTION");
			connection=connectionProps.getConnection();
			connectionProps.getValues();
			new ConnectionProperties("jdbc").setValues(connectionProps.getValues());
			
			DataAccess dataAccess=(DataAccess)context.getObject("DATAACCESS");
			// Definitions whose name was not requested are skipped; each matched one is kept in
			// load order and its name is taken off the list.
			for(AttributeSet tmp:dataAccess.loadDefinitions("ADINSIGHTSTEMPLATEINTERNAL.RSD", true)){
				if(!inputs.contains(tmp.get("info:name"))){
					continue;
				}
				templateDefs.add(tmp);
				inputs.remove(tmp.get("info:name"));
			}
		}catch(Exception ex){
			throw new ApiException("PARSINGERROR","Error while creating ad insights report: "+StringUtil.errorMessage(ex));
		}

		// Example: if no template is named Level, Level is left over and the request fails with
		// INPUTERROR listing it.
		if(inputs.size()>0){
			throw new ApiException("INPUTERROR", "The following report inputs are not recognized: "+ StringUtil.join(", ", StringUtil.toArray(inputs)));
		}
		// Extra attributes for the view definition, here a name followed by the value true.
		List<String> attrKeys = new ArrayList<String>();
		attrKeys.add("other:isprebuiltreport");
		attrKeys.add("true");
		TableDefinition rsd=new TableDefinition(null,null,attrs.get("ReportName"),"VIEW",null,"User-generated ad insights report",false,attrKeys);
		
		InsightsColumnBuilder columnBuilder=new InsightsColumnBuilder(attrs,connection);
		List<ColumnInfo> outColumns=new ArrayList<ColumnInfo>();
		// Columns are appended to outColumns from the matched template definitions only; the first
		// two arguments are passed as null.
		columnBuilder.buildColumns(null, null, attrs.get("ReportName"), templateDefs, outColumns);
		ColumnInfo[] columns=outColumns.toArray(new ColumnInfo[outColumns.size()]);
		
		AttributeSet options=context.getSettings();
		// Options computed from the inputs are copied over the context settings, replacing any
		// setting with the same key, so the script is written with them.
		Hashtable<String, String> optionsMap= buildOptions(attrs);
		Enumeration<String> keys=optionsMap.keys();
		while(keys.hasMoreElements()){
			String key=keys.nextElement();
			options.set(key, optionsMap.get(key));
		}
		
		String rsdData = ScriptWriter.write(rsd, columns, options, "facebookadoSelectOperation", null, null, null, null, false);
		// The schema permission is checked before anything is written; the disk permission is
		// checked only when an output directory is given.
		connection.checkPermission("createschema", "CreateAdInsightsReport");
		String outputDirectory=context.getInput("OutputDirectory");
		String outputFile="";
		if(!StringUtil.isNullOrEmpty(outputDirectory)){
			connection.checkPermission("diskio", "CreateAdInsightsReport");
			// Example: directory /out and report name Sales give /out/Sales.rsd, while a name such
			// as ../Sales resolves outside /out and is rejected below.
			outputFile=StringUtil.combinePath(outputDirectory, attrs.get("ReportName"));
			if(!outputFile.endsWith(".rsd")){
				outputFile=outputFile+".rsd";
			}
			if(!isWithinDirectory(outputDirectory, outputFile)){
				throw new ApiException("INPUTERROR", "The report file must be located inside the output directory.");
			}
		}
		// Output goes to exactly one target: the file when a directory was given, else the stream
		// from the context, else a base64 string in the filedata output.
		OutputStream stream=(OutputStream)context.getObject("stream:FileStream");
		if(!StringUtil.isNullOrEmpty(outputFile)){
			FileHelper.writeText(context, rsdData, outputFile, 2, false);
		}else if(stream != null){
			try{
				stream.write(StringUtil.getBytes(rsdData));
			}catch(IOException e){
				throw new ApiException("500", StringUtil.errorMessage(e));
			}finally{
				try{
					stream.close();
				}catch(Exception ex){}
			}
		}else{
			context.setOutput("filedata", StringUtil.encodeBase64(rsdData));
		}
		// The success result is set and pushed only after the script has been written.
		context.setOutput("result", "success");
		context.pushResult();
	}
	
	
	/**
	 * Returns the names a template must match: seven fixed report inputs, the validated selections
	 * of Fields, Breakdowns and ActionBreakdowns, and three more fixed inputs.
	 */
	private List<String> buildInputList(AttributeSet attrs) throws ApiException{
		List<String> inputs=new ArrayList<String>();
		inputs.addAll(StringUtil.toList(StringUtil.split("Target,DatePreset,DateStart,DateEnd,TimeIncrement,Level,ActionAttributionWindows", ",")));
		HashSet<String> fields = parseFieldList(attrs, "Fields","AccountCurrency,ActionValue,AdAccountId,AdAccountName,CampaignID,CampaignName,AdSetId,AdSetname,AdId,AdName,BuyingType,Clicks,ConversionRateRanking,CostPerEstimatedAdRecallers,CostPerInlineLinkClick,CostPerInlinePostEngagement,CostPerUniqueClick,CostPerUniqueInlineLinkClick,CPC,CPM,CPP,EstimatedAdRecallRate,EstimatedAdRecallers,Frequency,Impressions,InlineLinkClicks,InlineLinkClicksCounter,InlinePostEngagement,InstantExperienceClicksToOpen,InstantExperienceClicksToStart,InstantExperienceOutboundClicks,Objective,QualityRanking,Reach,Spend,UniqueClicks,UniqueCTR,UniqueInlineLinkClicks,UniqueInlineLinkClickCounter,UniqueLinkClicksCounter");
		inputs.addAll(fields);

		fields = parseFieldList(attrs, "Breakdowns","Age,Country,DevicePlatform,DMA,FrequencyValue,Gender,HStatsByAdvertiserTZ,HStatsByAudienceTZ,ImpressionDevice,PlacePageId,PlatformPosition,ProductId,PublisherPlatform,Region");
		inputs.addAll(fields);
		 
		 fields = parseFieldList(attrs, "ActionBreakdowns","ActionCanvasComponentName,ActionCarouselCardId,ActionCarouselCardName,ActionConvertedProductId,ActionDestination,ActionDevice,ActionReaction,ActionTargetId,ActionType,ActionVideoSound,ActionVideoType");
		 inputs.addAll(fields);
		 
		 //static inputs
		 inputs.addAll(StringUtil.toList(StringUtil.split("AdEffectiveStatus,UseAsync,DefaultSummary", ",")));
		 return inputs;
	}
	
	/**
	 * Splits the comma-separated value of fieldName and checks each entry against possibleInputs,
	 * matching case-sensitively. Duplicates and unknown entries are both collected so that one
	 * INPUTERROR can report them together. Example: Clicks,Clicks,Foo for Fields lists Clicks as
	 * duplicated and Foo as invalid. On success the distinct entries come back as a set, so their
	 * order is not kept.
	 */
	private HashSet<String> parseFieldList(AttributeSet attrs, String fieldName,String possibleInputs)throws ApiException{
		List<String> fieldInputs=StringUtil.toList(StringUtil.split(attrs.get(fieldName), ","));
		ArrayList<String> validFieldInputs=StringUtil.toList(StringUtil.split(possibleInputs, ","));
		HashSet<String> uniqueInputs=new HashSet<String>();
		HashSet<String> validInputs=new HashSet<String>(validFieldInputs);
		List<String> dupes = new ArrayList<String>();
		List<String> invalids = new ArrayList<String>();
		for(String input:fieldInputs){
			if(uniqueInputs.contains(input) == false){
				uniqueInputs.add(input);
			}else{
				dupes.add(input);
			}
			if(!validInputs.contains(input)){
				invalids.add(input);
			}
		}
		
		if(dupes.size() >0|| invalids.size() >0){
			StringBuilder builder=new StringBuilder();
			if(dupes.size() >0){
				builder.append("Please remove duplicate input values for \""+fieldName+"\". Duplicated inputs:"+StringUtil.toDisplayString(dupes)+". ");
			}
			if(invalids.size()>0){
				builder.append("Please remove invalid inputs for \""+fieldName+"\": "+StringUtil.toDisplayString(invalids)+". Please see documentation for valid values.");
			}
			throw new ApiException("INPUTERROR","Errors detected while parsing input for \""+fieldName+"\". "+builder.toString());
		}
		
		return uniqueInputs;
	}
	/**
	 * Builds the settings for the script: four fixed relationship settings, the breakdown and
	 * action collection lists converted to snake case, and the date preset and time increment
	 * copied as given. Action breakdowns go into allBreakdowns before breakdowns, and the combined
	 * list is validated before ActionCollection is read.
	 */
	private Hashtable<String, String> buildOptions(AttributeSet attrs)throws ApiException {
		Hashtable optionsMap = new Hashtable();
		optionsMap.put("relationtype", "insights");
		optionsMap.put("subrepeatpath", "/col.actioncollection");
		optionsMap.put("operationname", "facebookGetRelationship");
		optionsMap.put("actioncollectiondefault","Actions");

		List<String> allBreakdowns=new ArrayList<String>();
		List<String> breakdowns=new ArrayList<String>();
		
		if(!StringUtil.isNullOrEmpty(attrs.get("ActionBreakdowns"))){
			List<String> names = splitToNames(attrs.get("ActionBreakdowns"));
			allBreakdowns.addAll(names);
			optionsMap.put("ActionBreakdowns", StringUtil.join(",", StringUtil.toArray(names)));
		}
		
		if(!StringUtil.isNullOrEmpty(attrs.get("Breakdowns"))){
			List<String> names = splitToNames(attrs.get("Breakdowns"));
			allBreakdowns.addAll(names);
			optionsMap.put("Breakdowns", StringUtil.join(",", StringUtil.toArray(names)));
		}
		validateBreakdowns(allBreakdowns);
		if(!StringUtil.isNullOrEmpty(attrs.get("ActionCollection"))){
			List<String> names = splitToNames(attrs.get("ActionCollection"));
			optionsMap.put("ActionCollection", StringUtil.join(",", StringUtil.toArray(names)));
		}
		optionsMap.put("DatePreset", attrs.get("DatePreset"));
		optionsMap.put("TimeIncrement", attrs.get("TimeIncrement"));
		return optionsMap;
	}
	
	/**
	 * Both paths are made canonical, which resolves .. segments, before the prefix test. The
	 * separator is appended so that /out does not accept /output/x. If either path cannot be
	 * resolved, false is returned and the caller rejects the file.
	 */
	private static boolean isWithinDirectory(String directory, String file) {
		try{
			String base=new File(directory).getCanonicalPath();
			String target=new File(file).getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base=base+File.separator;
			}
			return target.startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Converts each comma-separated name with toSnakeCase, keeping the input order and any
	 * duplicates.
	 */
	private List<String> splitToNames(String fieldList) {
		String[] fields = StringUtil.split(fieldList, ",");
		List<String> names=new ArrayList<String>();
		for(int i=0;i<fields.length;i++){
			names.add(AbstractInsightsExecutor.toSnakeCase(fields[i]));
		}
		return names;
	}
	
}
