/*
 * Reads a JDF job ticket once, in the constructor, into fields that the getters then return.
 * analyze holds the ticket's lock while it copies root attributes, collects NodeInfo elements,
 * checks audit pools for a task-warning notification, builds a message and gathers FileSpec URLs
 * from the ReturnPool resource. The message is a fixed text when Status is Completed, and
 * otherwise a recursive summary of the JDF node tree. A malformed result URL makes construction
 * fail with MalformedJDFJobTicketException. The fields are never recomputed, so later changes to
 * the ticket are not reflected.
 */
package com.valvonex.jdf.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Analyzing a JDF job ticket get all relevant information back.
 */
public class JDFJobTicketAnalyzer {

    private JDFJobTicket ticket;

    private String jobID;
    private String jobPartID;
    private String jobName;
    private String status;
    private boolean warningOccured;

    private String message;
    private String projectID;

    private List<URL> resultURLs = new LinkedList<URL>();

    private List<Element> nodeInfos;

    /**
     * Null is rejected before analyze runs, and because analyze runs here, an unparsable
     * ReturnPool URL means no analyzer is created.
     */
    public JDFJobTicketAnalyzer(final JDFJobTicket ticket) throws MalformedJDFJobTicketException {
        if (ticket == null) throw new IllegalArgumentException("Null JDF Job ticket argument");
        this.ticket = ticket;
        analyze();
    }

    /**
     * Returns the list built in analyze, with every NodeInfo element anywhere below the root in
     * document order, not only direct children.
     */
    public List<Element> getOptionalInfoElements() {
        return nodeInfos;
    }
    /**
     * Going through JDF ticket analyzing it.
     */
    private void analyze() throws MalformedJDFJobTicketException {
        // Holding the ticket's monitor keeps other code that synchronizes on the same ticket from
        // changing it while it is read.
        synchronized (ticket) {
            final Element root = ticket.getRoot();
            jobID = root.getAttribute("JobID");
            jobPartID = root.getAttribute("JobPartID");
            jobName = root.getAttribute("DescriptiveName");
            status = root.getAttribute("Status");
            projectID = root.getAttribute("ProjectID");
            NodeList nodeList = root.getElementsByTagName("NodeInfo");
            int nicount = nodeList.getLength();
            nodeInfos = new ArrayList<Element>(nicount);
            for (int i = 0; i < nicount; i++) {
            	nodeInfos.add((Element) nodeList.item(i));
            }
            warningOccured = isWarningOccured(root);

            // The comparison ignores case, so "completed" also gets the fixed text; any other
            // value, including a missing Status, gets the summary with all set to true, which
            // keeps Information notifications.
            if (!"Completed".equalsIgnoreCase(status)) {
                message = extractJDFProcessInfo(root, true).toString();
            } else {
                message = "Job completed successfully";
            }

            final List<URL> urlList = new LinkedList<URL>();
            final Element rscPool = ticket.getResourcePool();
            final NodeList rscList = rscPool.getChildNodes();
            // Only direct children of the resource pool are checked, and the scan stops at the
            // first element whose ID is ReturnPool, even when that pool is not Available.
            for (int i = 0; i < rscList.getLength(); i++) {
                final Node node = rscList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    final Element resource = (Element) node;
                    if ("ReturnPool".equals(resource.getAttribute("ID"))) {

                        // A ReturnPool with any other status contributes no URLs, so the result
                        // list stays empty.
                        if ("Available".equalsIgnoreCase(resource.getAttribute("Status"))) {

                            nodeList = resource.getElementsByTagName("RunList");
                            for (int j = 0; j < nodeList.getLength(); j++) {
                                final Element runList = (Element) nodeList.item(j);
                                final NodeList fileSpecList = runList.getElementsByTagName("FileSpec");
                                for (int k = 0; k < fileSpecList.getLength(); k++) {
                                    final Element spec = (Element) fileSpecList.item(k);
                                    // Only this RunList's own FileSpecs: nested RunLists are read in
                                    // their own turn.
                                    Node owner = spec.getParentNode();
                                    while (!"RunList".equals(owner.getNodeName())) owner = owner.getParentNode();
                                    // The upward walk always ends, since runList itself is an
                                    // ancestor of spec; because nested RunLists also appear in
                                    // nodeList, this check keeps each FileSpec from being added
                                    // twice.
                                    if (owner != runList) continue;
                                    try {
                                        final URL url = new URL(spec.getAttribute("URL"));
                                        urlList.add(url);
                                    } catch (MalformedURLException e) {
                                        // The first bad URL aborts the whole analysis, and URLs
                                        // gathered so far are dropped because resultURLs is only
                                        // assigned after the loop.
                                        throw new MalformedJDFJobTicketException(e);
                                    }
                                }
                            }

                        }
                        break;
                    }
                }
            }
            resultURLs = urlList;
        }
    }
    /**
     * Tag, attribute and text values matched by isWarningOccured.
     */
    private static String AUDITPOOL = "AuditPool";
    private static String NOTIFICATION = "Notification";
    private static String CLASS = "Class";
    private static String WARNING = "Warning";
    private static String TASK_WARNINGS = "Task(s) generated warnings";
    
    /**
     * Returns true only when some AuditPool below the root holds a Notification whose Class is
     * exactly "Warning" (case-sensitive) and which has a direct child element whose full text
     * equals TASK_WARNINGS; extra whitespace around that text prevents a match.
     */
    private boolean isWarningOccured(Element root) {
    	NodeList auditPoolList = root.getElementsByTagName(AUDITPOOL);
    	int countAuditPool = (auditPoolList != null)? auditPoolList.getLength(): 0;
    	if (countAuditPool > 0) {
    		for (int i=0;i<auditPoolList.getLength();i++) {
        		Element el = (Element) auditPoolList.item(i);
        		NodeList notificationPoolList = el.getElementsByTagName(NOTIFICATION);
            	int countNotificationPoolList = (notificationPoolList != null)? notificationPoolList.getLength(): 0;
            	if (countNotificationPoolList > 0) {
            		for (int j=0;j<countNotificationPoolList;j++) {
                		Element notificationElem = (Element) notificationPoolList.item(j);
                		String classInfo = notificationElem.getAttribute(CLASS);
                		if ((classInfo != null) && (classInfo.equals(WARNING))) {
                			NodeList commentNode = notificationElem.getChildNodes();
                			if (commentNode != null) {
                				for (int k=0;k<commentNode.getLength();k++) {
                					// skip whitespace text and other non-element children
                					if (commentNode.item(k).getNodeType() != Node.ELEMENT_NODE) {
                						continue;
                					}
                					Element commentElem = (Element) commentNode.item(k);
                					if (commentElem.getTextContent().equals(TASK_WARNINGS)) {
                						return true;
                					}
                				}
                			}
                		
                		}
                	}
            	}
    		}
    	}
    	return false;
    }

    /**
     * Builds the summary for one JDF node, then appends the summary of each direct child JDF node
     * after two line breaks. When all is false, Information notifications are skipped. Example: a
     * node named "Print" with Status "Aborted" and one own Comment "Paper jam" yields "[JDF INFO]
     * Print Aborted! Message Details:", two line breaks, then "Paper jam.".
     */
    private StringBuffer extractJDFProcessInfo(final Element /* JDF */ job, boolean all) {
        final String endl = System.getProperty("line.separator", "\\n");
        StringBuffer msgBuf = new StringBuffer("[JDF INFO]");
        // The top level node itself:
        String descriptiveName = job.getAttribute("DescriptiveName");
        if (descriptiveName != null && descriptiveName.length() > 0) {
            msgBuf.append(" ").append(descriptiveName);
            msgBuf.append(" ").append(job.getAttribute("Status")).append("!");
        }
        final NodeList auditPools = job.getElementsByTagName("AuditPool");
        if (auditPools != null && auditPools.getLength() > 0) {
            int ownPools = 0;
            int commentCount = 0;
            for (int i = 0; i < auditPools.getLength(); i++) {
                final Element auditPool = (Element) auditPools.item(i);
                // Only this node's own AuditPool: nested JDF nodes are summarized by the recursion.
                if (auditPool.getParentNode() != job) continue;
                // The heading is written once per node, and only when the node has at least one
                // AuditPool of its own.
                if (ownPools++ == 0) msgBuf.append(" Message Details:").append(endl).append(endl);
                final NodeList notifications = auditPool.getElementsByTagName("Notification");
                if (notifications != null && notifications.getLength() > 0) {
                    for (int j = 0; j < notifications.getLength(); j++) {
                        final Element notification = (Element) notifications.item(j);
                        final String msgClass = notification.getAttribute("Class");
                        if (all || !"Information".equalsIgnoreCase(msgClass)) {
                            final NodeList comments = notification.getElementsByTagName("Comment");
                            for (int k = 0; k < comments.getLength(); k++) {
                                // All comments of this node are separated by line breaks.
                                if (commentCount++ > 0) msgBuf.append(endl);
                                final Element comment = (Element) comments.item(k);
                                // Only the first child node's value is used, which for a plain
                                // text comment is its text.
                                if (comment.getFirstChild() != null) {
                                    msgBuf.append(comment.getFirstChild().getNodeValue());
                                }
                            }
                        }
                    }
                }
            }
        }
        // The buffer always holds at least the prefix, so the last index is never negative. "Paper
        // jam" becomes "Paper jam.", while "Done." is left unchanged.
        if (msgBuf.charAt(msgBuf.length() -1) != '.') msgBuf.append(".");
        final NodeList childJobs = job.getElementsByTagName("JDF");
        for (int i = 0; i < childJobs.getLength(); i++) {
            final Element cj = (Element) childJobs.item(i);
            // Only direct children: each recursion handles the JDF nodes below its own node.
            if (cj.getParentNode() != job) continue;
            msgBuf.append(endl).append(endl);
            // The recursion goes as deep as the JDF nodes are nested, and each level adds its own
            // prefix and period.
            msgBuf.append(extractJDFProcessInfo(cj, all));
        }

        return msgBuf;
    }

    public String getJobID() {
        return jobID;
    }

    public String getJobName() {
        return jobName;
    }

    public String getMessage() {
        return message;
    }

    public String getProjectID() {
        return projectID;
    }

    /**
     * Returns the analyzer's own list, which is empty when there is no Available ReturnPool or it
     * has no FileSpecs.
     */
    public List<URL> getResultURLs() {
        return resultURLs;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reflects the result of isWarningOccured, computed once during construction.
     */
    public boolean isWarning() {
        return warningOccured;
    }

    public JDFJobTicket getTicket() {
        return ticket;
    }

    public String getJobPartID() {
        return jobPartID;
    }
}
