/*
 * Rebuilds and corrects the word and learning-log tables after an app upgrade, keyed on the
 * version number that was installed before. updateWord picks units to reload from the package
 * name, then applies translation patches from the patches asset folder. fixLogIssue regrades old
 * logs, fixUnitIdError moves zero-based unit ids up by one, and xmlToDB refills every unit. Word
 * data comes from per-unit XML assets parsed by ReadXML. All writes go through the DBAdapter
 * passed in, with the bulk steps placed between that adapter's begin and end transaction calls.
 */
package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.WordItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Migration {
	/**
	 * The context must be the application object (MainApp), because loading units casts it to read
	 * the unit list.
	 */
	Context mContext;
	
	public Migration(Context context){
		mContext = context;
	}
	
	public void updateWord(DBAdapter db, int oldVer){
		//更新胸记词汇
		String pName = mContext.getPackageName();
		
		db.beginTransaction();
		// The branches are tested in this order and only the first name match runs, so a package
		// name holding "GRE" never reaches the later checks. Only upgrades from version 29 or
		// earlier reload units: for example, a Kaoyan build upgraded from 25 rebuilds units 77 and
		// 131.
		if(pName.contains("GRE")){
			if(oldVer<=29){
			}
		}
		else if(pName.contains("CET4")){
			if(oldVer<=29)
				updateUnitWord(db, 67);
		}
		else if(pName.contains("CET6") || pName.contains("IELTS")){
			if(oldVer<=29){
			}
		}
		else if(pName.contains("Kaoyan")){
			if(oldVer<=29){
				updateUnitWord(db, 77);
				updateUnitWord(db, 131);
			}
		}
		else if(pName.contains("IBT")){
			if(oldVer<=29)
				updateUnitWord(db, 60);
		}
		else if(pName.contains("SAT")){
			if(oldVer<=29){
			}
		}

		//修复翻译错误
		updateWordPatch(db, oldVer);
		
		db.endTransaction();
	}
	
	private void updateWordPatch(DBAdapter db, int oldVer){
		//查找所有补丁文件,并且根据补丁处理翻译文件
		//补丁文件每行是英文、分号、中文
		
		AssetManager assetManager = mContext.getAssets();
		try {
			
			// Each asset named patch_v followed by digits is applied when its number is at least
			// the old version. For example, patch_v30 runs for an upgrade from 29 or 30 but not
			// from 31. The name must be only that prefix plus digits, or the parse fails.
			for (String patchName: assetManager.list("patches")){
				if(patchName.startsWith("patch")){
					int patchVer = Integer.parseInt(patchName.replace("patch_v", ""));
					
					if(patchVer>=oldVer ){
						//处理补丁

						BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open("patches/"+patchName)));
						String temp = br.readLine(); 
						while(temp!=null){
							
							// Each line must hold a semicolon: the text before it is the word, and
							// the text right after it becomes that word's translation. Any further
							// semicolon-separated fields are ignored.
							String[] values = temp.split(";");
							db.updateWordTrans(values[0], values[1]);
							
							temp = br.readLine(); 
						}
						br.close();
			
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void fixLogIssue(DBAdapter db, int oldVer, int unitCount){
		if(oldVer<=33){
			db.beginTransaction();
			
			// The array is indexed by unit id minus one, so unit ids must run from 1 to unitCount.
			boolean[] learned = new boolean[unitCount];
			for (int i = 0; i < learned.length; i++) {
				learned[i]=false;
			}
			
			Cursor cur = db.queryLog(null);
			if(cur.getCount()>0){
				do{
					// A log is left alone only when it covers a single unit that an earlier log in
					// the cursor already covered. Every other log, including the first log for
					// each unit, counts as new study and is regraded.
					LearnLog log = MainApp.getLogFromCursor(cur);
					//先记录复习studing
					if(log.units.length<=1 && learned[Integer.parseInt(log.units[0])-1]){
						//复习studing
						learned[Integer.parseInt(log.units[0])-1]=true;
					}
					else{
						//新学习
						learned[Integer.parseInt(log.units[0])-1]=true;
						// Hits minus misses: for example, 10 marvelous, 5 perfect and 3 boo give
						// 12. When the result is zero or less the stored grade is kept, which also
						// keeps GetScoreGrade away from a zero base.
						int wordCount = (log.marvelous+log.perfect+log.great+log.good+log.ok-log.boo);
						if(wordCount>0)
							log.grade = GetScoreGrade(log.score, wordCount);
						db.updateLog(log, "_id=?", new String[]{String.valueOf(log.id)});
					}
					
				}while(cur.moveToNext());
			}
			cur.close();
			
			db.endTransaction();
			
		}
	}
	
	public void fixUnitIdError(DBAdapter db, int oldVer){
		if(oldVer<=45){
			// Words filed under unit 0 show the old zero-based numbering. After the shift none
			// remain there, so the fix does not run a second time.
			Cursor c = db.queryWordByUnit(new int[]{0});
			if(c!=null && c.getCount()>0){
				c.close();
				
				db.beginTransaction();
				Cursor cur = db.queryWord("",-1,-1,"word");
				if(cur!=null && cur.getCount()>0){
					do{
						WordItem item = new WordItem(cur);
						// Every word moves up one unit, so unit 0 becomes unit 1.
						item.unitId++;
						db.UpdateWord(item);
					}while(cur.moveToNext());
				}
				cur.close();
				
				cur = db.queryLog(null);
				if(cur!=null && cur.getCount()>0){
					do{
						LearnLog log = MainApp.getLogFromCursor(cur);
						// Each unit number is shifted in place, so ["0","3"] becomes ["1","4"].
						// The log is written after every element, so its last write carries all
						// the shifted values.
						for (int i = 0; i < log.units.length; i++) {
							int unit = Integer.parseInt(log.units[i]);
							log.units[i] = String.valueOf(unit+1);
							db.updateLog(log);
						}
					}while(cur.moveToNext());
				}
				
				
				cur.close();
				
				db.endTransaction();
			}
			else if(c!=null){
				c.close();
			}
			
		}
	}
	
	public static ScoreGrade GetScoreGrade(int intScore, int intWordCount){
		ScoreGrade grade = ScoreGrade.F;
		//根据分数评级
		final int intGradeA = intWordCount * 17; //A是17分
		
		// The bands step by 0.1 of the base, from 1.6 down to 0.1, with F below the lowest. For
		// example, 10 words give a base of 170: a score of 190 clears 1.1×170 but not 1.2×170 =
		// 204, so it gets A_Plus. A word count of zero makes every threshold zero, so any
		// non-negative score gets BeyoundGod.
		if(intScore >= intGradeA*1.6){
			grade = ScoreGrade.BeyoundGod;
		}else if(intScore >= intGradeA*1.5){
			grade = ScoreGrade.God;
		}else if(intScore >= intGradeA*1.4){
			grade = ScoreGrade.S_Plus;
		}else if(intScore >= intGradeA*1.3){
			grade = ScoreGrade.S;
		}else if(intScore >= intGradeA*1.2){
			grade = ScoreGrade.S_Minus;
		}else if(intScore >= intGradeA*1.1){
			grade = ScoreGrade.A_Plus;
		}else if(intScore >= intGradeA*1.0){
			grade = ScoreGrade.A;
		}else if(intScore >= intGradeA*0.9){
			grade = ScoreGrade.A_Minus;
		}else if(intScore >= intGradeA*0.8){
			grade = ScoreGrade.B_Plus;
		}else if(intScore >= intGradeA*0.7){
			grade = ScoreGrade.B;
		}else if(intScore >= intGradeA*0.6){
			grade = ScoreGrade.B_Minus;
		}else if(intScore >= intGradeA*0.5){
			grade = ScoreGrade.C_Plus;
		}else if(intScore >= intGradeA*0.4){
			grade = ScoreGrade.C;
		}else if(intScore >= intGradeA*0.3){
			grade = ScoreGrade.C_Minus;
		}else if(intScore >= intGradeA*0.2){
			grade = ScoreGrade.D;
		}else if(intScore >= intGradeA*0.1){
			grade = ScoreGrade.E;
		}
		
		return grade;
	}

	private void updateUnitWord(DBAdapter db, int unitID){
		db.clearWord(unitID);
		// Unit ids are one-based while the unit list is zero-based, so the id is lowered only
		// after that unit's words have been cleared.
		unitID--;
		ArrayList<Unit>arrayList = ((MainApp)mContext).getUnitData();
		ReadXML(arrayList.get(unitID),db);
	}
	
	private void updateWordTrans(DBAdapter db, String path){
		db.beginTransaction();

		//这里打开文件,一行一行读取,然后更新翻译
		AssetManager assetManager = mContext.getAssets();
		InputStream dword;
		try {
			dword = assetManager.open(path);
			BufferedReader bfr = new BufferedReader(new InputStreamReader(dword));
			String temp = bfr.readLine();
			while(temp!=null){
				String[] pair = temp.split("\\|");
				if(pair.length>=2){
					db.updateWordTrans(pair[0], pair[1]);
				}
				temp = bfr.readLine();
			}
					
		} catch (IOException e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}
	
	public void xmlToDB(DBAdapter db){
		db.beginTransaction();
		// Every stored word is removed before all units are read again, so the word table is
		// rebuilt from the XML assets alone.
		db.clearWord();
		ArrayList<Unit> arrayList = ((MainApp)mContext).getUnitData();
		for (Unit unit : arrayList) {
			ReadXML(unit, db);
		}				
		
		db.endTransaction();
	}
	
	private void ReadXML(Unit unit, DBAdapter db){
		String fileName = unit.path;
		AssetManager assetManager = mContext.getAssets();
		String word, trans, wordType;
		
		try {
			//读取Xml文件
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(assetManager.open(fileName));
			Element rootElement = doc.getDocumentElement();
			//Read List settings
			NodeList nodeList= rootElement.getElementsByTagName("w");
			// Reading starts at the first w element, so each unit file needs at least one.
			Node rootNode = nodeList.item(0);
			
			while(true){
				// Each w element must carry n (the word), l (the translation) and t (the word
				// type) attributes. The word is stored under this unit's id.
				word = rootNode.getAttributes().getNamedItem("n").getNodeValue();
				trans = rootNode.getAttributes().getNamedItem("l").getNodeValue();
				wordType = rootNode.getAttributes().getNamedItem("t").getNodeValue();
				db.insertWord(word, unit.id, wordType, trans);
				
				//读取下一个
				rootNode = rootNode.getNextSibling().getNextSibling();
				if(rootNode==null)
					break;
			}

			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
