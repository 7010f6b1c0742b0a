/*
 * Rewrites the REPLACE_WORD table from a list of strings. insert calls the inherited delete with
 * an empty map, splits each string on the byte-28 separator into REPLACE_WORD, WORD and USED_YN,
 * inserts one row per string, and returns a status message.
 */
package elletia.mboard.controller.board;

import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.mboard.controller.ElletiaController;

public class ReplaceWordController extends ElletiaController{

	public ReplaceWordController(){
		super.tableName = "REPLACE_WORD";
	}

	/**
	 * <p>레코드 입력 -> 기본적으로 입력시 모든 레코드를 삭제하고 새로 입력.  형식은 구분자(0x1C)로 나눈 REPLACE_WORD, WORD, USED_YN</p>
	 * 
	 * @param params
	 * @return 입력과 갱신에 대한 결과
	 */
	public String insert(String[] params){

		String result = "";
		String token = "";
		String delim = new String(new byte[]{(byte)28});//27:escape 28~31:separator
		Hashtable hash = new Hashtable();
		try{
			super.delete(hash);
			for(int i=0 ; i<params.length ; i++){

				hash.clear();
				// Delimiters are returned as tokens so they can be counted. For example,
				// "a<28><28>Y" gives REPLACE_WORD=a and USED_YN=Y, with no WORD, because the empty
				// field is skipped.
				StringTokenizer st = new StringTokenizer(params[i], delim, true);
				int cnt = 0;
				while(st.hasMoreTokens()){
					token = st.nextToken();
					if(token.equals(delim)){
						cnt ++;
					}else if(token != null && !token.equals("")){
						if(cnt == 0){
							hash.put("REPLACE_WORD", token);
						}else if(cnt == 1){
							hash.put("WORD", token);
						}else{
							hash.put("USED_YN", token);
						}
					}
				}
				super.insert(hash);
			}
			result = "필터링 단어가 저장되었습니다.";
		}catch (Exception e){
			e.printStackTrace();
			result = "필터링 단어 저장에 실패하였습니다.";
		}
		return result;
	}
}
