/*
 * Keeps the links between a category entry and presentation template IDs in the ENTRY_PRESENTATION
 * table, using the inherited select, insert and delete. copy repeats one entry's template links on
 * another entry. insertPresentationTemplateListA replaces an entry's links with a colon-separated
 * list of template IDs.
 */
package elletia.web.controller.template;

import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * 엔트리 프리젠테이션 관계 컨트롤러
 */
public class EntryPresentationController extends ElletiaController {

    public EntryPresentationController() {
        // The inherited select, insert and delete calls act on this table, so it must be set
        // before any of them run.
        tableName = "ENTRY_PRESENTATION";
    }
    
    public void copy(String sourceCategoryEntryID, String targetCategoryEntryID) {
        Hashtable params = new Hashtable();
        params.put("CATEGORY_ENTRY_ID", sourceCategoryEntryID);
        
        Row row = null;
        RowSet rowSet = super.select(params);
        if (rowSet != null) {
            // One map serves every insert. Each pass overwrites only PRESENTATION_TEMPLATE_ID, so
            // every new row carries the target entry ID. Source rows with a null template ID are
            // skipped.
            Hashtable insertParams = new Hashtable();
            insertParams.put("CATEGORY_ENTRY_ID", targetCategoryEntryID);
            for (int i = 0; i < rowSet.size(); i++) {
                row = rowSet.getRow(i);
                if (row.getString("PRESENTATION_TEMPLATE_ID") != null) {
                    insertParams.put("PRESENTATION_TEMPLATE_ID", row.getString("PRESENTATION_TEMPLATE_ID"));
                    super.insert(insertParams);
                }
            }
        }
    }

    public void insertPresentationTemplateListA(Hashtable params){
        String categoryEntryID = (String)params.get("CATEGORY_ENTRY_ID");
        // Using remove rather than get takes the list out of the caller's map, so the caller's
        // params no longer holds it after this call.
        String templateList = (String)params.remove("PRESENTATION_TEMPLATE_ID");
        System.out.println("categoryEntryID: "+categoryEntryID);
        System.out.println("templateList: "+templateList);
        if(templateList!=null){
            // For example, "T1:T2" yields the tokens T1 and T2. StringTokenizer skips the empty
            // token between two adjacent colons.
            StringTokenizer tokenizer=new StringTokenizer(templateList,":");
            EntryPresentationController presentationController=new  EntryPresentationController();
            Hashtable temp = new Hashtable();
            temp.put("CATEGORY_ENTRY_ID",categoryEntryID);
            // Every existing link of the entry is deleted before inserting, so the list replaces
            // the links rather than adding to them. A null list leaves the existing links
            // untouched.
            presentationController.delete(temp);

            temp.clear();
            while(tokenizer.hasMoreTokens()){
                temp.put("CATEGORY_ENTRY_ID",categoryEntryID);
                temp.put("PRESENTATION_TEMPLATE_ID",tokenizer.nextToken());
                presentationController.insert(temp);
            }
        }
    }

}
