/*
 * Runs the platform's text-services spell checker on part of a string and reports through a
 * SpellCheckAction when it is done. Init opens an English session. _onGetSuggestions cuts out the
 * requested range, splits it on spaces and asks for sentence suggestions, and a 200 ms timeout
 * reports if no answer arrives. onGetSentenceSuggestions then either collects the suggestions for
 * the first word the checker flags or records where that word lies, passing over words that match
 * a suggestion or appear in the ignored or learned strings. getLanguage lists the locales of the
 * checker's subtypes instead.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.ArrayList;
import java.util.Locale;

public class SpellCheckImpl implements SpellCheckerSession.SpellCheckerSessionListener {
	private static final String TAG = SpellCheckImpl.class.getSimpleName();
	private static final int NOT_A_LENGTH = -1;
	
	/**
	 * Flat list of every suggestion from onGetSuggestions, replaced on each call.
	 */
	private ArrayList suggestions_info_l = new ArrayList();
	/**
	 * Suggestions for the first flagged word in real spellchecker mode; it is cleared at the start
	 * of each such answer, so it stays empty when no word was flagged.
	 */
	private ArrayList sentences_suggestions_info_l = new ArrayList();
	/**
	 * Subtype locales, filled once by getLanguage and reused by later calls.
	 */
	private ArrayList language_l = new ArrayList();
	private Context context;
	private SpellCheckerSession mScs;
	/**
	 * Set when sentence suggestions arrive, so the timeout posted by _onGetSuggestions reports
	 * only when no answer came.
	 */
	private boolean mGetResp = false;
	/**
	 * True collects suggestions for the flagged word; false records only its position in
	 * miss_start and miss_length.
	 */
	private boolean real_spellchecker = true;
	/**
	 * num_max_words is passed as the suggestions limit of getSentenceSuggestions; miss_start and
	 * miss_length describe the flagged word and are reset to 0 at the start of each position-mode
	 * answer.
	 */
	private int miss_start=0,miss_length=0,num_max_words=5;
	private WindowActionProvider.SpellCheckAction mSpellAction;
	/**
	 * The checked substring; onGetSentenceSuggestions splits it again in the same way, so each
	 * result's cookie indexes the same word.
	 */
	private String source_words;

	/**
	 * Both strings are searched case-insensitively as substrings, so a word counts as listed when
	 * it occurs anywhere in them, e.g. "cat" inside "concatenate"; null means there is no list.
	 */
	private String str_ignored;
	private String str_learned;
	public void init_ignored(String ignored)
	{
		this.str_ignored = ignored;
	}
	public void init_learned(String learned)
	{
		this.str_learned = learned;		
	}
	
	public int get_numMaxWord()
	{		
		return num_max_words;
	}		
	public void set_numMaxWord(int max_num){		
		num_max_words=max_num;
	}
	
	public int get_miss_start(){
		return miss_start;
	}
	public int get_miss_length(){
		return miss_length;
	}
	public boolean get_real_spellchecker() {
		return real_spellchecker;
	}

	public void set_real_spellchecker(boolean bValue) {
		real_spellchecker = bValue;
	}
	
	/**
	 * Strips each listed mark once at the very start and every copy of it at the very end, checking
	 * in list order; e.g. "(word)" becomes "word)" after "(" and then "word" after ")", and "word..."
	 * becomes "word".
	 */
	public String deletePunctuation(String str)
	{
		String strResult;
		String strings[] = {"!", ".", ",", "~", "?", "！", "。", "，", "～", "？", "@", "#", "$", "%", "^", "&", "*", "(", ")", "-", "_", "+", "=", "{", "[", "}", "]", "|", "\\", ":", ";", "'", "<", ">", "/", "`"};
		int nIndex;
		strResult = str;
		for(int i=0; i<strings.length; i++)
		{
			nIndex = strResult.indexOf(strings[i]);
			if(nIndex!=-1)
			{
				if(0==nIndex)
				{
					if(strResult.length()==strings[i].length()) return "";
					strResult = strResult.substring(strings[i].length());
				}
				while(strResult.endsWith(strings[i]))
				{
					if(strResult.length()==strings[i].length()) return "";
					strResult = strResult.substring(0, strResult.length()-strings[i].length());
				}
			}
		}
		return strResult;
	}
	
	/**
	 * Returns true only when a session was opened. If the manager gives no session, the action is
	 * told at once through setResult(true) and false is returned; with no manager at all, false is
	 * returned and nothing is reported. The session uses English and does not follow the user's
	 * language settings.
	 */
	public boolean Init(Context context_, WindowActionProvider.SpellCheckAction spell_action) {
		context = context_;
		mSpellAction = spell_action;
		boolean result = false;
		final TextServicesManager tsm = (TextServicesManager) context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		if (tsm != null) {
			mScs = tsm.newSpellCheckerSession(null, Locale.ENGLISH, this, false);
			if (mScs == null) {
				setResult(true);
			} else
				result = true;
		}
		return result;
	}	
	
	private boolean isSentenceSpellCheckSupported() {
		// Sentence suggestions exist from API 16 on; below that, onGetSentenceSuggestions only
		// closes the session and reports.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
    public ArrayList getSentencesArrayList(){
		return sentences_suggestions_info_l;
    }
    
	public ArrayList getLanguageList()
	{
		return language_l;
	}
	
    /**
     * Closes the session but keeps the reference; a closed session takes no more requests, so Init
     * has to run again before the next check.
     */
    private void clearContext() {
        if(mScs != null){
            mScs.close();
        }
	}

    /**
     * Every finished request reports true; without a SpellCheckAction the result is dropped.
     */
    private void setResult(boolean bValue) {
    	Log.d(TAG, "setResult.1.");
    	if(mSpellAction!=null)
    	{
        	mSpellAction.setResult(bValue);
    	}
    }
    
    /**
     * Results are cached: once the list is non-empty, a call only closes the session and reports.
     * Otherwise the locale of each non-null subtype is appended, duplicates included, and the
     * session is closed and the result reported even when no checker or subtype is found.
     */
    public void getLanguage(){
    	//get spellchecker language
    	if(language_l.size()!=0)
    	{    		
    		clearContext();
    		setResult(true);
    		return;
    	}
    	String str;
    	SpellCheckerSubtype subtype;    	
    	if (null != mScs) {
    		SpellCheckerInfo spellchecker_info = mScs.getSpellChecker();
    		if (null != spellchecker_info) {    		
    			int subtype_count = spellchecker_info.getSubtypeCount();
    			for (int i = 0; i<subtype_count; i++) {
    				subtype = spellchecker_info.getSubtypeAt(i);
    				if (null != subtype) {
    					str = subtype.getLocale();
    					language_l.add(str);
    				}    				
    			}
    		}    		
        }   
    	clearContext();
		setResult(true);
    }

    /**
     * Replaces the flat list with every suggestion of every result, in order, and closes the
     * session; unlike the sentence path, it does not call setResult.
     */
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    	Log.d(TAG, "onGetSuggestions.1.");
    	suggestions_info_l.clear();
        for(int j = 0; j< results.length; j++){
            for(int k = 0; k < results[j].getSuggestionsCount(); k++)
                suggestions_info_l.add(results[j].getSuggestionAt(k));
        }            
    	clearContext();
    	
    }

    public void _onGetSuggestions(String str, int start, int length, String lang)
    {
    	Log.d(TAG, "onGetSuggestions.2.");
    	// An empty string is reported at once, without sending a request.
    	if (str.isEmpty())
        {
            clearContext();
    		setResult(true);
    		return;
        }
    	// Clamps the range into the string and takes at least one character: for "hello wrld" (10
    	// chars), start 6 and length 10 give length min(10-6, 10) = 4, so "wrld"; start 12 and
    	// length 0 give start 9 and length 1, so "d".
    	int guess_start=Math.min(Math.max(0, start), str.length() - 1);
        int guess_len=Math.max(1, length);
        guess_len=Math.min(str.length() - guess_start, guess_len);
    	Log.i("wh", "start="+guess_start+", guesslen="+guess_len);
        String wordsbeGuessed = str.substring(guess_start, guess_start + guess_len);        

	    source_words=wordsbeGuessed;

    	ArrayList<TextInfo> wordList = new ArrayList<TextInfo>();
        // Splitting on single spaces leaves empty pieces where spaces repeat; those are skipped,
        // but each TextInfo keeps its split index i as its cookie, so cookies still index the same
        // split array.
        String[] words = wordsbeGuessed.split(" ");   
    	for (int i = 0; i < words.length; i++){
			if (!words[i].isEmpty()) {
				wordList.add(new TextInfo(words[i], i, i)); 
			}   		   	
    	}
   
	    TextInfo[] mSplitString = wordList.toArray(new TextInfo[0]);
	    
    	if (mScs != null) {	 
    		Log.d(TAG, "onGetSuggestions.3.");
    		// Clearing the flag first keeps an answer to an earlier request from cancelling this
    		// timeout.
    		mGetResp = false;
    		mScs.getSentenceSuggestions(mSplitString, num_max_words);
    		Log.d(TAG, "onGetSuggestions.4.");
    		
    		// the listener callback may never be called, so give up after a timeout
    		Handler timeout_handler = new Handler();
    		Runnable r = new Runnable() {
    			@Override
    			public void run() {					
    				if(!mGetResp) {
	    				Log.d("wh", "get suggestions time out.");
	    	        	clearContext();
	    	    		setResult(true);
    				}
    			}
    		};
    		// After 200 ms with no answer, the session is closed and the action told; if the
    		// answer came first, the runnable does nothing.
    		timeout_handler.postDelayed(r, 200L);
    	} else {
    		// Without a session nothing is requested and no result is reported on this path.
    		Log.d(TAG, "onGetSuggestions.5.");
    	}  	    	    
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] sentenceSuggestions) {
		mGetResp = true; // set the response flag
    	if (!isSentenceSpellCheckSupported()) {
			Log.d(TAG, "not support on this platform.");
        	clearContext();
    		setResult(true);
    	} else {
    		Log.d(TAG, "jdoe onGetSentenceSuggestions......begin");
    		// Splitting source_words exactly as the request did lets words[cookie] recover the
    		// original word, punctuation included.
    		String[] words = source_words.split(" ");    		
    		
    		if(true == real_spellchecker)
    		{    			
    			sentences_suggestions_info_l.clear();	    			
    			for (int i = 0; i < sentenceSuggestions.length; ++i) {
    				int xlen = sentenceSuggestions[i].getSuggestionsCount(); 				                	                	
    				for(int j = 0; j < xlen; ++j) {    					                		
    	                SuggestionsInfo s_list = sentenceSuggestions[i].getSuggestionsInfoAt(j);    	                
    	                int _len = s_list.getSuggestionsCount();
			     
    					// Words whose count is 0 or -1 are passed over, since there is nothing to
    					// compare them with.
    					if((0 == _len) || (-1 == _len)) continue;
        				int cookie = s_list.getCookie();
			  
        				if(cookie >= 0)
        				{			     
        					boolean bFound = false;
            				String str_without_punctuation = this.deletePunctuation(words[cookie]);
            				for (int k = 0; k < _len; k++){
				     
        						String str_word = s_list.getSuggestionAt(k);
                				// The word counts as correct when its form without punctuation
                				// equals a suggestion exactly, case included; e.g. "teh," is
                				// stripped to "teh" before comparing.
                				if(str_word.compareTo(str_without_punctuation) == 0){
					     
        							bFound = true;
                					break;
                				}
                			}
	    					// The first flagged word that is not listed ends the scan, so only its
	    					// suggestions are kept; listed words are passed over and the scan goes
	    					// on.
	    					if (false == bFound) {
		        				String str_source = words[cookie];
		        				
	    						if(str_ignored == null){
		        					
	            					if(str_learned == null)
			        				{
	    								// spell check suggested words             	
			        					for (int k = 0; k < _len; k++){      
	    			                    sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));	
	    			                    Log.d(TAG, s_list.getSuggestionAt(k));
				                    }		
				        				
				        				setResult(true);
			                    		return;
			        				}
			        				else
			        				{
			        					if(str_learned.toLowerCase().indexOf(str_source.toLowerCase()) == -1)
			        					{
			        						// spell check suggested words             	
			        						for (int k = 0; k < _len; k++){      
		    			                        sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));
		    			                        Log.d(TAG, s_list.getSuggestionAt(k));
			                                }			
			        						
	            							setResult(true);
	    			                    	return;
			        					}
			        				}	        				
		        				
	    						}
	    						else
	    						{
	            					if(str_learned == null)
			        				{
	                					if(str_ignored.toLowerCase().indexOf(str_source.toLowerCase()) == -1)
	                					{
		                					// spell check suggested words             	
		                					for (int k = 0; k < _len; k++){      
		                                        sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));	
		                                        Log.d(TAG, s_list.getSuggestionAt(k));
	                                        }			
		                					
		        							setResult(true);
		                                	return;	
	                					}
			        				}
	    							else
	    							{
	    								if((str_ignored.toLowerCase().indexOf(str_source.toLowerCase()) == -1) && (str_learned.toLowerCase().indexOf(str_source.toLowerCase()) == -1))
	    								{
	    									// spell check suggested words             	
	    									for (int k = 0; k < _len; k++){      
	    			                            sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));	
	    			                            Log.d(TAG, s_list.getSuggestionAt(k));
	    			                        }			
	    									
	    		        					setResult(true);
	    		                        	return;
	    								}
	    							}	  
	    						}	        				            					
		        				             
	                        }	    						
            			}
        			}        			
        		}
    		}
    		else
    		{
    			// Reset so that an answer that flags nothing leaves position 0 and length 0.
    			miss_length=0;
    			miss_start=0;
            	for (int i = 0; i < sentenceSuggestions.length; ++i) {
            		int xlen = sentenceSuggestions[i].getSuggestionsCount(); 				                	                	
            		for(int j = 0; j < xlen; ++j) {    					                		
            			SuggestionsInfo s_list = sentenceSuggestions[i].getSuggestionsInfoAt(j);
		     
                    	int _len = s_list.getSuggestionsCount();
            		
            			if((0 == _len) || (-1 == _len)) continue;
                		int cookie = s_list.getCookie();	     			
                		if(cookie >= 0)
                		{
            				boolean bFound = false;
                    		String str_without_punctuation = this.deletePunctuation(words[cookie]);
                            for (int k = 0; k < _len; k++){

            					String str_word = s_list.getSuggestionAt(k);
                        		if(str_word.compareTo(str_without_punctuation) == 0){

            						bFound = true;
                        			break;
                        		}
                            }
                            if(false == bFound){
                            	
                				String str_source = words[cookie];
                				// The word starts after the pieces before it, each followed by a space.
                				int word_start = cookie;
                				for (int w = 0; w < cookie; w++) word_start += words[w].length();
                				
                				// The ignored and learned strings decide whether this word stops
                				// the scan, by the same rules as in suggestion mode.
                				if(str_ignored == null){
                					
	        						if(str_learned == null)
	                				{	                					
											// miss_start is measured from the start of the checked
											// substring, not from the start of the string passed
											// to _onGetSuggestions.
											miss_length = sentenceSuggestions[i].getLengthAt(j);
											// Offset inside the sentence plus where the word
											// starts in the checked text.
											miss_start = sentenceSuggestions[i].getOffsetAt(j) + word_start;		                        				
	                					
			    						setResult(true);
			                        	return;	                    				
	                				}
	                				else
	                				{
	                					if(str_learned.toLowerCase().indexOf(str_source.toLowerCase()) == -1)
	                					{		                					
		                					miss_length = sentenceSuggestions[i].getLengthAt(j);
		                					miss_start = sentenceSuggestions[i].getOffsetAt(j) + word_start;	
		                					
				    						setResult(true);
				                        	return;	
	                					}
	                				}	 
                				}
                				else
                				{
	    							if(str_learned == null)
	    							{
	    								if (str_ignored.toLowerCase().indexOf(str_source.toLowerCase()) == -1)
	    								{
		                					miss_length = sentenceSuggestions[i].getLengthAt(j);
		                					miss_start = sentenceSuggestions[i].getOffsetAt(j) + word_start;		    								
 		 								
	    									setResult(true);
	                                		return;
	    								}
	    							}
	    							else 
	    							{
	    								if ((str_ignored.toLowerCase().indexOf(str_source.toLowerCase()) == -1) && (str_learned.toLowerCase().indexOf(str_source.toLowerCase()) == -1))
	    								{		    							
                							miss_length = sentenceSuggestions[i].getLengthAt(j);
                							miss_start = sentenceSuggestions[i].getOffsetAt(j) + word_start;
                							
        									setResult(true);
                                        	return;
	    								}
	    							}	
                				}
                            }
                		}
            		} 
            	}
    		}
        	Log.d(TAG, "jdoe onGetSentenceSuggestions......end");
			// Reached when no word stopped the scan: the result is reported with an empty
			// suggestion list, or with position 0 and length 0.
			setResult(true);
    	}
    }

}
