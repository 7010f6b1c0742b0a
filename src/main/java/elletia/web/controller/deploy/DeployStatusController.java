/*
 * Reads deployment status for display by sending named queries through Request.request with the
 * QUERY constant and turning each returned RowSet into counts, entity arrays or id arrays. Every
 * method builds a Hashtable whose single "PARAM" entry is an ArrayList of positional values, so
 * the order of values must match the placeholders of the named query. The count methods give
 * totals, and the list methods take a begin and end row number for one slice of the matching rows.
 * No state is kept between calls.
 */
package elletia.web.controller.deploy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class DeployStatusController extends ElletiaController implements RequestReference{

	/**
	 * Returns the integer in the first column of the first row of SELECT_DEPLOY_INFO_COUNT. PARAM
	 * is set to an empty list, the same shape every call in this class uses.
	 */
	public int getDeployCount(){
		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_INFO_COUNT",params);
		// A null or empty result is reported as 0 rather than raising an error.
		if((rs!=null)&&(rs.size()!=0))
		{
			return rs.getRow(0).getInt(0);
		}else{
			return 0;
		}
	}

	/**
	 * Same single-value pattern as getDeployCount, reading SELECT_DEPLOY_INFO_COUNT_CURRENT.
	 */
	public int getCurrentDeployCount(){
		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_INFO_COUNT_CURRENT",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			return rs.getRow(0).getInt(0);
		}else{
			return 0;
		}
	}
	
	/**
	 * Same single-value pattern, reading SELECT_DEPLOY_INFO_COUNT_COMPLETE.
	 */
	public int getCompleteDeployCount(){
		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_INFO_COUNT_COMPLETE",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			return rs.getRow(0).getInt(0);
		}else{
			return 0;
		}
	}

	/**
	 * Same single-value pattern, reading SELECT_RESERVE_COUNT.
	 */
	public int getReserveCount(){
		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_RESERVE_COUNT",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			return rs.getRow(0).getInt(0);
		}else{
			return 0;
		}
	}

	/**
	 * Sends beginNum then endNum as strings and maps each row to a DeployStatusEntity. It returns
	 * null, not an empty array, when nothing matches, so callers must check for null.
	 */
	public DeployStatusEntity[] getDeployStatusEntities(int beginNum,int endNum){
		ArrayList paramList = new ArrayList();
		paramList.add(Integer.toString(beginNum));
		paramList.add(Integer.toString(endNum));
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_INFO_LIST",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			DeployStatusEntity[] ents = new DeployStatusEntity[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				Row row = rs.getRow(i);
				// A null row keeps its slot as a null element, so the array length still equals
				// rs.size().
				if(row==null)
				{
					ents[i] = null;
				}
				else
				{
					// A missing date becomes "-" for display; a present one is formatted as
					// year.month.day hour:minute:second on a 24-hour clock.
					String startDate = "-";
					String finishDate = "-";
					if(row.getDate("START_DATE")!=null)
					{
						// SimpleDateFormat is not thread-safe, and a new instance here keeps each
						// formatting call local.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						startDate = sdf.format(row.getDate("START_DATE"));
					}
					if(row.getDate("FINISH_DATE")!=null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						finishDate = sdf.format(row.getDate("FINISH_DATE"));
					}
					// Content and agent counts are read as strings so that a null column can be
					// shown as "-". DEPLOY_CMD and STATUS are read as ints, and STATUS later feeds
					// getStatusString.
					ents[i] = new DeployStatusEntity(
						row.getString("DEPLOY_ID"),
						row.getString("USER_ID"),
						row.getInt("DEPLOY_CMD"),
						row.getInt("STATUS"),
						(row.getString("CONTENT_COUNT"))==null?"-":row.getString("CONTENT_COUNT"),
						(row.getString("AGENT_COUNT"))==null?"-":row.getString("AGENT_COUNT"),
						startDate,
						finishDate
					);
				}
			}
			return ents;
		}else{
			return null;
		}
	}
	
	/**
	 * Same mapping as getDeployStatusEntities, reading SELECT_DEPLOY_INFO_LIST_CURRENT instead.
	 */
	public DeployStatusEntity[] getCurrentDeployStatusEntities(int beginNum,int endNum){
		ArrayList paramList = new ArrayList();
		paramList.add(Integer.toString(beginNum));
		paramList.add(Integer.toString(endNum));
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_INFO_LIST_CURRENT",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			DeployStatusEntity[] ents = new DeployStatusEntity[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				Row row = rs.getRow(i);
				if(row==null)
				{
					ents[i] = null;
				}
				else
				{
					String startDate = "-";
					String finishDate = "-";
					if(row.getDate("START_DATE")!=null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						startDate = sdf.format(row.getDate("START_DATE"));
					}
					if(row.getDate("FINISH_DATE")!=null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						finishDate = sdf.format(row.getDate("FINISH_DATE"));
					}
					ents[i] = new DeployStatusEntity(
						row.getString("DEPLOY_ID"),
						row.getString("USER_ID"),
						row.getInt("DEPLOY_CMD"),
						row.getInt("STATUS"),
						(row.getString("CONTENT_COUNT"))==null?"-":row.getString("CONTENT_COUNT"),
						(row.getString("AGENT_COUNT"))==null?"-":row.getString("AGENT_COUNT"),
						startDate,
						finishDate
					);
				}
			}
			return ents;
		}else{
			return null;
		}
	}
	
	/**
	 * Same mapping again, reading SELECT_DEPLOY_INFO_LIST_COMPLETE.
	 */
	public DeployStatusEntity[] getCompleteDeployStatusEntities(int beginNum,int endNum){
		ArrayList paramList = new ArrayList();
		paramList.add(Integer.toString(beginNum));
		paramList.add(Integer.toString(endNum));
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_INFO_LIST_COMPLETE",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			DeployStatusEntity[] ents = new DeployStatusEntity[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				Row row = rs.getRow(i);
				if(row==null)
				{
					ents[i] = null;
				}
				else
				{
					String startDate = "-";
					String finishDate = "-";
					if(row.getDate("START_DATE")!=null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						startDate = sdf.format(row.getDate("START_DATE"));
					}
					if(row.getDate("FINISH_DATE")!=null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						finishDate = sdf.format(row.getDate("FINISH_DATE"));
					}
					ents[i] = new DeployStatusEntity(
						row.getString("DEPLOY_ID"),
						row.getString("USER_ID"),
						row.getInt("DEPLOY_CMD"),
						row.getInt("STATUS"),
						(row.getString("CONTENT_COUNT"))==null?"-":row.getString("CONTENT_COUNT"),
						(row.getString("AGENT_COUNT"))==null?"-":row.getString("AGENT_COUNT"),
						startDate,
						finishDate
					);
				}
			}
			return ents;
		}else{
			return null;
		}
	}

	/**
	 * Lists the content id and version pair for each row linked to deployID, which is the only
	 * positional parameter. A null or empty result yields null.
	 */
	public DeployContentEntity[] getContentIDs(String deployID){
		ArrayList paramList = new ArrayList();
		paramList.add(deployID);
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_CONTENT_LIST",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			DeployContentEntity[] ents = new DeployContentEntity[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				Row row = rs.getRow(i);
				if(row==null)
				{
					ents[i] = null;
				}
				else
				{
					ents[i] = new DeployContentEntity(row.getString("CONTENT_ID"),row.getString("VERSION"));
				}
			}
			return ents;
		}else{
			return null;
		}
	}
	
	/**
	 * Collects the AGENT_ID column for the deployment, keeping null slots for null rows and
	 * returning null when no rows come back.
	 */
	public String[] getAgentIDs(String deployID){
		ArrayList paramList = new ArrayList();
		paramList.add(deployID);
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet rs = (RowSet)Request.request(QUERY,"SELECT_DEPLOY_AGENT_LIST",params);
		if((rs!=null)&&(rs.size()!=0))
		{
			String[] ids = new String[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				Row row = rs.getRow(i);
				if(row==null)
				{
					ids[i] = null;
				}
				else
				{
					ids[i] = row.getString("AGENT_ID");
				}
			}
			return ids;
		}else{
			return null;
		}
	}
	
	/**
	 * Sends DELETE_COMPLETE_DEPLOY_LOG with an empty parameter list through the QUERY path and
	 * discards the result.
	 */
	public void clearCompleteLog(){
		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		Request.request(QUERY,"DELETE_COMPLETE_DEPLOY_LOG",params);
	}
}
