/*
 * Edits the navigationBar section of theme.json inside a given directory, one setting per method:
 * status bar background colour, background image, title text colour and the normal button tint
 * colour. Every method follows the same sequence: read the whole file as UTF-8, parse it, replace
 * one value under navigationBar, and overwrite the file with the result. When navigationBar (or,
 * for the tint colour, its button.tintcolor object) is absent or not an object, a fallback branch
 * builds it fresh instead of failing. The methods share no state, and each returns true only after
 * its write completes and false on any read, parse or write error.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFileEditor {

    /**
     * Sets navigationBar's status.background.color to dataText as a string, e.g.
     * {"navigationBar":{"title.text.color":"#000"}} with "#FF0000" becomes
     * {"navigationBar":{"title.text.color":"#000","status.background.color":"#FF0000"}}; a missing
     * file or unparseable JSON returns false without writing.
     */
    public static boolean setStatusBarColor(String dirName,String dataText){
		try {
	    	//テーマファイルのjsonを読み込む
	    	FileInputStream inFile=new FileInputStream(dirName+File.separator+"theme.json");
	    	InputStreamReader reader=new InputStreamReader(inFile,"UTF-8");
	    	BufferedReader buffer=new BufferedReader(reader);
	    	
	        StringBuilder sb = new StringBuilder();
	        String line;
	        
	        // readLine drops line terminators, so lines are joined with no separator; JSON accepts
	        // this because newlines between tokens are only whitespace.
	        while ((line = buffer.readLine()) != null) {
	            sb.append(line);
	        }
	
	        buffer.close();
	        reader.close();
	
	        // Parsing twice yields two independent trees: jobj supplies the navigationBar to edit,
	        // while nobj is the document that gets written, so the edited object must be put back
	        // into nobj to replace nobj's own copy.
	        JSONObject jobj=new JSONObject(sb.toString());
	        JSONObject nobj=new JSONObject(sb.toString());
	        //ステータスバーの指定
	        try{
	        	// Throws JSONException when navigationBar is absent or not an object, which sends
	        	// control to the fallback branch below.
	        	JSONObject sobj=jobj.getJSONObject("navigationBar");
	        	sobj.remove("status.background.color");
	        	sobj.put("status.background.color",dataText);
	        	nobj.put("navigationBar",sobj);
	
	        	String nstr=nobj.toString();
			    //ファイルに書き込む
	        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
	        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
	        	bufferedWriter.write(nstr);
	        	bufferedWriter.close();
	        }catch(JSONException e){
	        	//初期化
	        	try{
		        	// Fallback: navigationBar is replaced by an object holding only this key, so
		        	// any non-object value stored there is discarded, while other top-level keys
		        	// of nobj remain, e.g. {"other":1} becomes
		        	// {"other":1,"navigationBar":{"status.background.color":"#FF0000"}}.
		        	JSONObject sobj=new JSONObject();
		        	sobj.put("status.background.color",dataText);
		        	nobj.put("navigationBar",sobj);
	
		        	String nstr=nobj.toString();
				    //ファイルに書き込む
		        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
		        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
		        	bufferedWriter.write(nstr);
		        	bufferedWriter.close();
	        	}catch(JSONException ee){
					return false;
	        	}
	        }
			// Reached after either branch writes; an IOException during writing is not a
			// JSONException, so it passes both inner handlers and ends in the outer catch, giving
			// false.
			return true;
		} catch (Exception e) {
		}
		return false;
    }
    

    /**
     * Same sequence as setStatusBarColor, but the key written under navigationBar is
     * background.image, with dataText stored as a plain string.
     */
    public static boolean setBackgroundImage(String dirName,String dataText){
		try {
	    	//テーマファイルのjsonを読み込む
	    	FileInputStream inFile=new FileInputStream(dirName+File.separator+"theme.json");
	    	InputStreamReader reader=new InputStreamReader(inFile,"UTF-8");
	    	BufferedReader buffer=new BufferedReader(reader);
	    	
	        StringBuilder sb = new StringBuilder();
	        String line;
	        
	        while ((line = buffer.readLine()) != null) {
	            sb.append(line);
	        }
	
	        buffer.close();
	        reader.close();
	
	        JSONObject jobj=new JSONObject(sb.toString());
	        JSONObject nobj=new JSONObject(sb.toString());
	        //背景画像の指定
	        try{
	        	JSONObject sobj=jobj.getJSONObject("navigationBar");
	        	sobj.remove("background.image");
	        	sobj.put("background.image",dataText);
	        	nobj.put("navigationBar",sobj);
	
	        	String nstr=nobj.toString();
			    //ファイルに書き込む
	        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
	        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
	        	bufferedWriter.write(nstr);
	        	bufferedWriter.close();
	        }catch(JSONException e){
	        	//初期化
	        	try{
		        	// As in the status bar fallback, the new navigationBar contains only
		        	// background.image.
		        	JSONObject sobj=new JSONObject();
		        	sobj.put("background.image",dataText);
		        	nobj.put("navigationBar",sobj);
	
		        	String nstr=nobj.toString();
				    //ファイルに書き込む
		        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
		        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
		        	bufferedWriter.write(nstr);
		        	bufferedWriter.close();
	        	}catch(JSONException ee){
					return false;
	        	}
	        }
			return true;
		} catch (Exception e) {
		}
		return false;
    }
    

    /**
     * Same sequence for title.text.color; when navigationBar already is an object, only this one
     * key changes and its other keys are written back unchanged.
     */
    public static boolean setTitleTextColor(String dirName,String dataText){
		try {
	    	//テーマファイルのjsonを読み込む
	    	FileInputStream inFile=new FileInputStream(dirName+File.separator+"theme.json");
	    	InputStreamReader reader=new InputStreamReader(inFile,"UTF-8");
	    	BufferedReader buffer=new BufferedReader(reader);
	    	
	        StringBuilder sb = new StringBuilder();
	        String line;
	        
	        while ((line = buffer.readLine()) != null) {
	            sb.append(line);
	        }
	
	        buffer.close();
	        reader.close();
	
	        JSONObject jobj=new JSONObject(sb.toString());
	        JSONObject nobj=new JSONObject(sb.toString());
	        //タイトル文字色の指定
	        try{
	        	JSONObject sobj=jobj.getJSONObject("navigationBar");
	        	sobj.remove("title.text.color");
	        	sobj.put("title.text.color",dataText);
	        	nobj.put("navigationBar",sobj);
	
	        	String nstr=nobj.toString();
			    //ファイルに書き込む
	        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
	        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
	        	bufferedWriter.write(nstr);
	        	bufferedWriter.close();
	        }catch(JSONException e){
	        	//初期化
	        	try{
		        	JSONObject sobj=new JSONObject();
		        	sobj.put("title.text.color",dataText);
		        	nobj.put("navigationBar",sobj);
	
		        	String nstr=nobj.toString();
				    //ファイルに書き込む
		        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
		        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
		        	bufferedWriter.write(nstr);
		        	bufferedWriter.close();
	        	}catch(JSONException ee){
					return false;
	        	}
	        }
			return true;
		} catch (Exception e) {
		}
		return false;
    }
    

    /**
     * Unlike the other three methods, the value sits one level deeper, at
     * navigationBar.button.tintcolor.normal; sibling keys inside an existing button.tintcolor
     * object survive because that object is edited and put back.
     */
    public static boolean setButtonTintColor(String dirName,String dataText){
		try {
	    	//テーマファイルのjsonを読み込む
	    	FileInputStream inFile=new FileInputStream(dirName+File.separator+"theme.json");
	    	InputStreamReader reader=new InputStreamReader(inFile,"UTF-8");
	    	BufferedReader buffer=new BufferedReader(reader);
	    	
	        StringBuilder sb = new StringBuilder();
	        String line;
	        
	        while ((line = buffer.readLine()) != null) {
	            sb.append(line);
	        }
	
	        buffer.close();
	        reader.close();
	
	        JSONObject jobj=new JSONObject(sb.toString());
	        JSONObject nobj=new JSONObject(sb.toString());
	        //ボタン色の指定
	        try{
	        	JSONObject sobj=jobj.getJSONObject("navigationBar");
	        	// Throws JSONException if button.tintcolor is missing or not an object, even when
	        	// navigationBar itself is fine; both cases land in the fallback.
	        	JSONObject bisobj=sobj.getJSONObject("button.tintcolor");
	        	bisobj.remove("normal");
	        	bisobj.put("normal",dataText);
	        	sobj.put("button.tintcolor",bisobj);
	        	nobj.put("navigationBar",sobj);
	
	        	String nstr=nobj.toString();
			    //ファイルに書き込む
	        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
	        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
	        	bufferedWriter.write(nstr);
	        	bufferedWriter.close();
	        }catch(JSONException e){
	        	//初期化: navigationBar's other keys are kept when only button.tintcolor is missing
	        	try{
		        	// optJSONObject returns null instead of throwing when navigationBar is absent
		        	// or not an object, so an existing navigationBar is kept, e.g.
		        	// {"navigationBar":{"title.text.color":"#000"}} with "#00F" becomes
		        	// {"navigationBar":{"title.text.color":"#000","button.tintcolor":{"normal":"#00F"}}}.
		        	JSONObject sobj=nobj.optJSONObject("navigationBar");
		        	if(sobj==null){
		        		sobj=new JSONObject();
		        	}
		        	// button.tintcolor is rebuilt holding only normal, replacing whatever
		        	// non-object value it had.
		        	JSONObject bisobj=new JSONObject();
		        	bisobj.put("normal",dataText);
		        	sobj.put("button.tintcolor",bisobj);
		        	nobj.put("navigationBar",sobj);
	
		        	String nstr=nobj.toString();
				    //ファイルに書き込む
		        	OutputStreamWriter fw=new OutputStreamWriter(new FileOutputStream(dirName+File.separator+"theme.json"), "UTF-8");
		        	BufferedWriter bufferedWriter = new BufferedWriter(fw);
		        	bufferedWriter.write(nstr);
		        	bufferedWriter.close();
	        	}catch(JSONException ee){
					return false;
	        	}
	        }
			// True means the file was rewritten by one of the two branches; the outer catch treats
			// open, decode, parse and write failures alike as false.
			return true;
		} catch (Exception e) {
		}
		return false;
    }

}
