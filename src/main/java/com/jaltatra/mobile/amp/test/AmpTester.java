/*
 * Keeps one process-wide registry of test cases: an ordered list of category names and, for each
 * category, a map from title to a TestCase record. Callers get the single instance through
 * getTester, register categories and cases, and then read them back as name arrays, as a record,
 * or as a procedure value for a category and title pair. Category listing and case storage are
 * separate: getCategories reports only names given to registerCategory, while registerTestCase
 * creates a category's map on first use whether or not that name was registered.
 */
package com.jaltatra.mobile.amp.test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AmpTester {
	class TestCase {
		String strCategory;
		String strTitle;
		String strDescription;
		/**
		 * Value copied from registerTestCase's pProc; getTestCaseProc reports zero when no case
		 * matches.
		 */
		long   pTestCaseProc;
	}
	
	private static AmpTester tester = null;
	
	private Vector<String> vecTestCaseCategory = new Vector<String>();								//注册的测试用例分类名称信息
	private HashMap<String, HashMap<String, TestCase>> mapTestCaseAndCategory = new HashMap<String, HashMap<String, TestCase>>();	//注册的测试用例信息，注意map的嵌套使用
	
	private AmpTester() {
		vecTestCaseCategory.clear();
		mapTestCaseAndCategory.clear();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * activity sees the same registrations.
	 */
	public static AmpTester getTester() {
		if (tester == null) {
			tester = new AmpTester();
		}
		return tester;
	}
	
	/**
	 * The linear scan keeps names unique and in registration order: registering "A" twice returns
	 * true and then false, leaving one entry.
	 */
	public boolean registerCategory(String strCategory) {
		java.util.Iterator<String> iter = vecTestCaseCategory.iterator();
		
		while (iter.hasNext()) {
			String category = iter.next();
			if (category.equals(strCategory)) {
				return false;
			}
		}
		
		vecTestCaseCategory.add(strCategory);
		return true;
	}
	
	/**
	 * A second case with the same title in the same category returns false and keeps the first
	 * record; the same title in another category is accepted.
	 */
	public boolean registerTestCase(String strCategory, String strTitle, String strDescription, long pProc) {
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if (mapTestCase == null) {
			HashMap<String, TestCase> tmapTestCase = new HashMap<String, TestCase>();
			mapTestCaseAndCategory.put(strCategory, tmapTestCase);
			mapTestCase = tmapTestCase;
		}
		
		TestCase testCase = mapTestCase.get(strTitle);
		if (testCase != null) {
			return false;
		}
		
		TestCase newTestCase = new TestCase();
		newTestCase.strCategory = strCategory;
		newTestCase.strTitle = strTitle;
		newTestCase.strDescription = strDescription;
		newTestCase.pTestCaseProc = pProc;
		mapTestCase.put(strTitle, newTestCase);
		
		return true;
	}
	
	public String[] getCategories() {
		String[] strCategories = null;
		
		if (vecTestCaseCategory.size() <= 0) {
			return null;
		}
		
		int i = 0; 
		strCategories = new String[vecTestCaseCategory.size()];
		java.util.Iterator<String> iter = vecTestCaseCategory.iterator();
		while (iter.hasNext()) {
			String category = iter.next();
			strCategories[i++] = category;
		}
		
		return strCategories;
	}
	
	public String[] getTestCases(String strCategory) {
		String[] strTestCases = null;
		
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if (mapTestCase == null) {
			return null;
		}
		if (mapTestCase.size() <= 0) {
			return null;
		}
			
		int i = 0;
		strTestCases = new String[mapTestCase.size()];
		// Titles come out in HashMap key order, not in registration order.
		java.util.Iterator<String> iter = mapTestCase.keySet().iterator();
		while (iter.hasNext()) {
			String strTitle = iter.next();
			strTestCases[i++] = strTitle;
		}
		
		return strTestCases;
	}
	
	public TestCase getTestCase(String strCategory, String strTestCase) {
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if (mapTestCase == null) {
			return null;
		}
		if (mapTestCase.size() <= 0) {
			return null;
		}
			
		return mapTestCase.get(strTestCase);
	}
	
	/**
	 * Example: after registerTestCase("Net", "ping", desc, 42), getTestCaseProc("Net", "ping")
	 * gives 42, and any other pair gives 0.
	 */
	public long getTestCaseProc(String strCategory, String strTestCaseTitle) {
		long pTestCaseProc = 0;
		
		HashMap<String, TestCase> mapTestCase = mapTestCaseAndCategory.get(strCategory);
		if (mapTestCase != null) {
			TestCase testCase = mapTestCase.get(strTestCaseTitle);
			if (testCase != null)
				pTestCaseProc = testCase.pTestCaseProc;
		}
		
		return pTestCaseProc;
	}
}
