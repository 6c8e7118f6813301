/*
 * Turns alarm XML into AlarmInfo objects. parseAlarm runs a SAX parse with external entities
 * turned off and a fresh AlarmInfoHandler, which fills one AlarmInfo from the text of its leaf
 * elements. parseAlarmList cuts a list response into per-item fragments, parses each one through
 * parseAlarm and drops the alarm named 定时关闭_queue_clock.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmInfoParser {

	

	public static AlarmInfo parseAlarm(String xmlStr) {
		try {
			DefaultHandler handler = new AlarmInfoHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xmlStr)), handler);
			// Any exception, including a parse error or an unreadable Volume, makes the result
			// null.
			return ((AlarmInfoHandler) handler).getAlarmInfo();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 按 <ItemN> 标签拆分闹钟列表，逐项解析，并跳过名为 定时关闭_queue_clock 的项
	 * @param xmlStr
	 * @return
	 */
	public static List<AlarmInfo> parseAlarmList(String xmlStr) {
		List<AlarmInfo> old_data = new ArrayList<AlarmInfo>();
		List<AlarmInfo> data = new ArrayList<AlarmInfo>();
		try {
			// Opening and closing ItemN tags become the same marker, so
			// "<L><Item1>A</Item1><Item2>B</Item2></L>" splits into "<L>", "A", "", "B" and
			// "</L>"; the first and last pieces lie outside any item and are nulled.
			xmlStr = xmlStr.replaceAll("<(/?)Item\\d+>", "<SPLITE_ITEM>");
			String[] array = xmlStr.split("<SPLITE_ITEM>");
			array[0] = null;
			array[array.length-1] = null;
			for(String alarm: array){
				if(alarm!=null){
					// Pieces of ten characters or fewer, such as the empty or whitespace gaps
					// between items, are skipped, and items that fail to parse are dropped.
					if(alarm.length()>10){
						AlarmInfo info = parseAlarm(alarm);
						if(info != null){
							old_data.add(info);
						}
							
					}
				}			
			}
		} catch (Exception e) {
			// A failure while splitting returns an empty list and discards anything already
			// parsed.
			return data;
		}
		for(AlarmInfo info: old_data){
			 if(!info.getName().equals("定时关闭_queue_clock")){
				 data.add(info);
			 }
		}
		return data;
	}
	
	
	/**
	 * Collects text into one buffer that is emptied only at each end tag, so at a leaf's end tag
	 * it holds all text since the previous end tag, and the trim removes whitespace between
	 * elements. Unrecognised elements, including AlarmInfo itself, only clear the buffer.
	 */
	private final static class AlarmInfoHandler extends DefaultHandler {
		
		private AlarmInfo alarmInfo = new AlarmInfo();
		private StringBuffer buffer;
		private String lastText;
		
		public AlarmInfoHandler(){
			
		}
		
		public AlarmInfo getAlarmInfo(){
			return alarmInfo;
		}
		
		@Override
		public void startDocument() {
			buffer = new StringBuffer();
		}

		@Override
		public void characters( char[] ch, int start, int length)  {
	

				buffer.append(ch, start, length);
			
		}

		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) {
			lastText = buffer.toString();

			if (qName.equals("Time")) {
				alarmInfo.setUTCTime(buffer.toString().trim());
			}else if (qName.equals("Trigger")) {
				// Only Once and EveryWeek are matched; any other value, including Never or
				// EveryMonth, becomes EveryDay.
				if(buffer.toString().trim().equals(AlarmInfo.AlarmTrigger.Once.getState())){
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
				}else if(buffer.toString().trim().equals(AlarmInfo.AlarmTrigger.EveryWeek.getState())){
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryWeek);
				}else{
					alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
				}
			}else if(qName.equals("Enable")){
				if(buffer.toString().trim().toString().equals(AlarmInfo.AlarmEnable.Enable.getState())){
					alarmInfo.setEnable(AlarmInfo.AlarmEnable.Enable);
				}else{
					alarmInfo.setEnable(AlarmInfo.AlarmEnable.Disable);
				}
			}else if(qName.equals("DaysSpecial")){
				String DaysSpecial = buffer.toString().trim();
				alarmInfo.setDaysSpecial(DaysSpecial);
			}else if(qName.equals("Context")){
				String Content = buffer.toString().trim();
				alarmInfo.setContext(Content);
			}else if(qName.equals("Volume")){
				String Volume = buffer.toString().trim();
				// Parsed as a double and truncated, so "35.7" sets 35; non-numeric text throws,
				// and parseAlarm then returns null.
				alarmInfo.setVolume((int)Double.parseDouble(Volume));
			}else if(qName.equals("Method")){
				String Method = buffer.toString().trim();
				// An unrecognised method keeps the Stop default.
				if(Method.equals("PlayUrl")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayUrl);
				}else if(Method.equals("RunScript")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.RunScript);
				}else if(Method.equals("PlayQueue")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
				}else if(Method.equals("Stop")){
					alarmInfo.setMethod(AlarmInfo.AlarmMethod.Stop);
				}
			}else if(qName.equals("Name")){
				String Name = buffer.toString().trim();
				alarmInfo.setName(Name);
			}
			buffer.delete(0, buffer.length());
		}
		
		@Override
		public void endDocument(){
			
		}

		
	}
}
