/*
 * Turns a parsed workflow DOM document into a ProcessInstance. It takes the name from the first
 * Workflow element, builds an Activity from each Activity element and a Link from each Link
 * element, and then stores, for every activity whose TYPE is REVIEW, its path length back to
 * activity "1". readWorkflow fills the single instance made in the constructor and collects review
 * IDs in a field. A second call would therefore add every link again and repeat the review IDs.
 */
package elletia.beans.workflow;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkflowReader {

	private ProcessInstance instance;
	private Document document;
	private ArrayList m_reviewActivityList = new ArrayList();

	public WorkflowReader(Document document, int id) {
		instance = new ProcessInstance(id);
		this.document = document;
	}

	public ProcessInstance readWorkflow() {

		NodeList list = this.document.getElementsByTagName("Workflow");

		// Reading the workflow name
		Node workflow = list.item(0);
		// The name is the first attribute of the first Workflow element, and the DOM does not
		// promise attribute order. If the document has no Workflow element, item(0) is null and
		// this line throws NullPointerException.
		this.instance.setName(workflow.getAttributes().item(0).getNodeValue());

		// Reading the activities
		list = this.document.getElementsByTagName("Activity");

		if (list != null) {
                            for (int i=0; i < list.getLength(); i++) {
				Node element = list.item(i);
                            	NamedNodeMap attributes = element.getAttributes();

				// The activity ID is likewise the first attribute, and the type starts empty; only
				// a TYPE child sets it.
				Node attribute = attributes.item(0);
				String activityID = attribute.getNodeValue();
				Activity activity = new Activity(activityID, "");

				// Listing the activity's properties
				NodeList childList = element.getChildNodes();

				for (int j = 0; j < childList.getLength(); j++) {
					Node childElement = childList.item(j);
					// Text, comment and similar nodes have names starting with '#', such as #text
					// for the whitespace between tags, so only element children are looked at.
					if(childElement.getNodeName().startsWith("#")) {
						continue;
					}
					// The first child of a property element is normally its text node; the
					// branches below read their string from it.
					Node value = childElement.getChildNodes().item(0);
					// An empty property element has no text node and is skipped, except NOTIFY,
					// which is read from its attributes.
					if (value == null && !childElement.getNodeName().toUpperCase().equals("NOTIFY")) {
						continue;
					}
					if (childElement.getNodeName().toUpperCase().equals("NAME")) {
                        System.out.println("Activity = " + activity.getID() + " value = " + value);
						activity.setName(value.getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("DESCRIPTION")) {
						activity.setDescription(value.getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("TYPE")) {
						String activityType = value.getNodeValue();
						// The REVIEW test ignores case, but the type is stored as written, so
						// "review" both counts as a review and keeps its lower case.
						if ("REVIEW".equalsIgnoreCase(activityType)) {
							m_reviewActivityList.add(activityID);
						}
						activity.setType(activityType);
					} else if (childElement.getNodeName().toUpperCase().equals("TIMER")) {
						activity.setTimer(value.getNodeValue());
						NamedNodeMap unit = childElement.getAttributes();
						// The timer unit is the first attribute of the TIMER element.
						activity.setUnit(unit.item(0).getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("INPUTOBJECT")) {
						// item(1) is the second child node. With whitespace between tags, item(0)
						// is a text node and item(1) is the first nested element, whose text
						// becomes the key; a key that repeats raises its count in addInputKey.
						activity.addInputKey(childElement.getChildNodes().item(1).getChildNodes().item(0).getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("OUTPUTOBJECT")) {
						activity.addOutputKey(childElement.getChildNodes().item(1).getChildNodes().item(0).getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("WORKITEM")) {
						// This relies on the same whitespace layout; if item(1) is not an element,
						// the whole WORKITEM is skipped.
						if (childElement.getChildNodes().item(1) instanceof Element) {
							String name = childElement.getChildNodes().item(1).getNodeName();
							String itemValue = childElement.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
							WorkItem item = new WorkItem(name, itemValue);

							attributes = childElement.getChildNodes().item(1).getAttributes();
							for (int k = 0; k < attributes.getLength(); k++) {
								item.addAttribute(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
							}
							// For a UserWorkItem, every param element among the WORKITEM's
							// children, which are siblings of the item element, is stored by its
							// name attribute and its text.
							if (name.equalsIgnoreCase("UserWorkItem")) {
								int childCount = childElement.getChildNodes().getLength();
								for (int k = 0; k < childCount; k++) {
									Node childNode = childElement.getChildNodes().item(k);
									if (childNode instanceof Element && ((Element)childNode).getTagName().equalsIgnoreCase("param")) {
										Element ele = (Element)childNode;
										item.addParamData(ele.getAttribute("name"), ele.getChildNodes().item(0).getNodeValue());
									}
								}
							}
							activity.addItem(item);
						}
					} else if (childElement.getNodeName().toUpperCase().equals("THRESHOLD")) {
						// Integer.parseInt throws NumberFormatException on text that is not a
						// plain integer, such as " 3".
						activity.setThreshold(Integer.parseInt(value.getNodeValue()));
					} else if (childElement.getNodeName().toUpperCase().equals("BRANCH1")) {
						activity.setBranch1(value.getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("BRANCH2")) {
						activity.setBranch2(value.getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("NOTIFY")) {
						NamedNodeMap notify = childElement.getAttributes();
						if (notify != null && notify.getLength() > 0) {
							String tomailValue = notify.item(0).getNodeValue();
							if (tomailValue != null) {
								activity.setNotify(tomailValue);
							}
						}
					}
				}
				this.instance.addActivity(activity);
			}
		}

		// Listing the links
		list = this.document.getElementsByTagName("Link");
		if (list != null) {
			for (int i=0; i < list.getLength(); i++) {
				Node element = list.item(i);

				// Listing the Link's properties

				NodeList childList = element.getChildNodes();
				// If a Link element has no SOURCE or TARGET, that field stays null, and lookups by
				// source or target never match it.
				Link link = new Link();

				for (int j = 0; j < childList.getLength(); j++) {
					Node childElement = childList.item(j);
					if(childElement.getNodeName().startsWith("#")) {
						continue;
					}
					Node value = childElement.getChildNodes().item(0);
					if (childElement.getNodeName().toUpperCase().equals("TEST")) {
						NodeList testList = childElement.getChildNodes();
						String type = "";
						String testValue = "";
						for (int k = 0; k < testList.getLength(); k++) {
							if(testList.item(k).getNodeName().startsWith("#")) {
								continue;
							}
							if (testList.item(k).getNodeName().toUpperCase().equals("TYPE")) {
								type = testList.item(k).getChildNodes().item(0).getNodeValue();
							} else if (testList.item(k).getNodeName().toUpperCase().equals("VALUE")) {
								testValue = testList.item(k).getChildNodes().item(0).getNodeValue();
							}
						}
						// Several TEST elements with the same TYPE share one hashtable key, so
						// only the last value is kept.
						link.addExpression(type, testValue);
					} else if (childElement.getNodeName().toUpperCase().equals("SOURCE")) {
						link.setSource(value.getNodeValue());
					} else if (childElement.getNodeName().toUpperCase().equals("TARGET")) {
						link.setTarget(value.getNodeValue());
					}

				}
				this.instance.addLink(link);
			}
		}

		// This runs only after all links are added, so the backward walk sees every incoming link.
		HashMap reviewActivityPathLength = new HashMap();

		for (int i = 0; i < m_reviewActivityList.size(); i++) {
			String id = (String) m_reviewActivityList.get(i);
			// The walk starts at 0 and adds one for each step back along the first incoming link.
			// For links 1->2 and 2->3, review activity 3 gets 2. A chain that ends before reaching
			// "1" gives 0.
			int pathLength = instance.getPathLength(id, 0);
			reviewActivityPathLength.put(id, pathLength + "");
		}
		instance.addReviewActivityPathLength(reviewActivityPathLength);

		return this.instance;
	}
}
