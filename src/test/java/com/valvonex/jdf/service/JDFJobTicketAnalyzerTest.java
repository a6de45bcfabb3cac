/*
 * Unit tests that use small inline XML tickets to fix what JDFJobTicketAnalyzer reads from a
 * ticket: the root's identity attributes, NodeInfo elements, the warning flag, the summary message
 * and result URLs from a ReturnPool. Every ticket goes through analyze, which parses it and builds
 * the analyzer in one step. Failures raised during construction therefore show up in that call.
 * Expected messages use the platform line separator.
 */
package com.valvonex.jdf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class JDFJobTicketAnalyzerTest {

    /**
     * The first placeholder sets the ReturnPool's Status. The second is pasted verbatim as the
     * attributes of the second FileSpec, so an empty string leaves that FileSpec with no URL.
     */
    private static final String RESULT_POOL = "<ResourcePool><RunList ID=\"ReturnPool\" Status=\"%s\">"
            + "<RunList><FileSpec URL=\"http://results.example/a.pdf\"/></RunList>"
            + "<RunList><FileSpec %s/></RunList></RunList></ResourcePool>";

    /**
     * The XML is encoded as UTF-8 bytes for the parser, and the analyzer is constructed here, so
     * constructor exceptions propagate out of this helper.
     */
    private static JDFJobTicketAnalyzer analyze(final String xml) throws Exception {
        return new JDFJobTicketAnalyzer(new JDFJobTicket(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))));
    }

    @Test
    public void readsTheJobIdentityFromTheRoot() throws Exception {
        // The nested JDF carries a different JobID and Status, so passing shows that only the
        // root's attributes are read.
        final JDFJobTicketAnalyzer analyzer = analyze("<JDF JobID=\"J1\" JobPartID=\"P1\" DescriptiveName=\"Flyer\""
                + " Status=\"Completed\" ProjectID=\"PRJ\"><JDF JobID=\"J2\" Status=\"Aborted\"/></JDF>");
        assertEquals("J1", analyzer.getJobID());
        assertEquals("P1", analyzer.getJobPartID());
        assertEquals("Flyer", analyzer.getJobName());
        assertEquals("Completed", analyzer.getStatus());
        assertEquals("PRJ", analyzer.getProjectID());
    }

    @Test
    public void collectsNodeInfosOfTheWholeTreeInDocumentOrder() throws Exception {
        final List<String> ids = new ArrayList<String>();
        // The nested JDF's NodeInfo is included after the root's own, so the search covers
        // descendants in document order.
        for (final Element nodeInfo : analyze("<JDF Status=\"Completed\"><NodeInfo ID=\"root\"/>"
                + "<JDF><NodeInfo ID=\"child\"/></JDF></JDF>").getOptionalInfoElements()) {
            ids.add(nodeInfo.getAttribute("ID"));
        }
        assertEquals("[root, child]", ids.toString());
    }

    @Test
    public void flagsOnlyTheExactWarningClassAndText() throws Exception {
        final String ticket = "<JDF Status=\"Completed\"><JDF><AuditPool><Notification Class=\"%s\">"
                + "<Comment>Task(s) generated warnings</Comment></Notification></AuditPool></JDF></JDF>";
        assertTrue(analyze(String.format(ticket, "Warning")).isWarning());
        // Only the class is varied here; the lowercase value turns the flag off.
        assertFalse(analyze(String.format(ticket, "warning")).isWarning());
    }

    @Test
    public void summarizesNotificationsUnlessTheJobCompleted() throws Exception {
        final String endl = System.getProperty("line.separator");
        // Lowercase completed still counts as completion, and the notification text is left out of
        // the success message.
        assertEquals("Job completed successfully", analyze("<JDF Status=\"completed\"><AuditPool><Notification>"
                + "<Comment>ignored</Comment></Notification></AuditPool></JDF>").getMessage());
        assertEquals("[JDF INFO] Flyer Aborted! Message Details:" + endl + endl + "Preflight failed.",
                analyze("<JDF DescriptiveName=\"Flyer\" Status=\"Aborted\"><AuditPool><Notification Class=\"Error\">"
                        + "<Comment>Preflight failed</Comment></Notification></AuditPool></JDF>").getMessage());
        // Blocks appear in depth-first order (root, Imposition, then RIP) with a blank line
        // between them. Each block is a header, a blank line, then every Comment of every
        // Notification, whatever its class, joined by line separators and ended by a single
        // period. The completed child is still reported because the root is not completed.
        assertEquals("[JDF INFO] Brochure Aborted! Message Details:" + endl + endl + "Root failed." + endl + endl
                + "[JDF INFO] Imposition Completed! Message Details:" + endl + endl + "Task(s) generated warnings" + endl
                + "Child info" + endl + "second line." + endl + endl
                + "[JDF INFO] RIP Aborted! Message Details:" + endl + endl + "Grandchild error.",
                analyze("<JDF JobID=\"J100\" DescriptiveName=\"Brochure\" Status=\"Aborted\">"
                        + "<AuditPool><Notification Class=\"Error\"><Comment>Root failed</Comment></Notification></AuditPool>"
                        + "<ResourcePool/><JDF DescriptiveName=\"Imposition\" Status=\"Completed\"><AuditPool>"
                        + "<Notification Class=\"Warning\"><Comment>Task(s) generated warnings</Comment></Notification>"
                        + "<Notification Class=\"Information\"><Comment>Child info</Comment><Comment>second line</Comment>"
                        + "</Notification></AuditPool><JDF DescriptiveName=\"RIP\" Status=\"Aborted\"><AuditPool>"
                        + "<Notification Class=\"Error\"><Comment>Grandchild error</Comment></Notification></AuditPool>"
                        + "</JDF></JDF></JDF>").getMessage());
        // A node with no notifications yields only its header, ending in "!." with no details, as
        // Book shows.
        assertEquals("[JDF INFO] Book Aborted!." + endl + endl + "[JDF INFO] RIP Aborted! Message Details:" + endl + endl
                + "RIP failed.", analyze("<JDF DescriptiveName=\"Book\" Status=\"Aborted\"><JDF DescriptiveName=\"RIP\""
                        + " Status=\"Aborted\"><AuditPool><Notification Class=\"Error\"><Comment>RIP failed</Comment>"
                        + "</Notification></AuditPool></JDF></JDF>").getMessage());
    }

    @Test
    public void readsResultUrlsOfAnAvailableReturnPoolOnly() throws Exception {
        final String ok = "URL=\"http://results.example/b.pdf\"";
        assertEquals("[http://results.example/a.pdf, http://results.example/b.pdf]",
                analyze("<JDF>" + String.format(RESULT_POOL, "Available", ok) + "</JDF>").getResultURLs().toString());
        // An Unavailable ReturnPool yields no URLs.
        assertTrue(analyze("<JDF>" + String.format(RESULT_POOL, "Unavailable", ok) + "</JDF>").getResultURLs().isEmpty());
        // A ReturnPool under a nested JDF rather than the root yields nothing.
        assertTrue(analyze("<JDF><JDF>" + String.format(RESULT_POOL, "Available", ok) + "</JDF></JDF>")
                .getResultURLs().isEmpty());
        // A FileSpec two RunList levels below the ReturnPool is still found, so the search is not
        // limited to direct children.
        assertEquals("[http://results.example/a.pdf]", analyze("<JDF><ResourcePool><RunList ID=\"ReturnPool\" Status="
                + "\"Available\"><RunList><RunList><FileSpec URL=\"http://results.example/a.pdf\"/></RunList></RunList>"
                + "</RunList></ResourcePool></JDF>").getResultURLs().toString());
    }

    @Test(expected = MalformedJDFJobTicketException.class)
    public void rejectsAFileSpecWithoutUrl() throws Exception {
        // The empty second argument leaves a FileSpec without a URL, which the constructor must
        // reject.
        analyze("<JDF>" + String.format(RESULT_POOL, "Available", "") + "</JDF>");
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsANullTicket() throws Exception {
        // A null ticket must be rejected when the analyzer is constructed.
        new JDFJobTicketAnalyzer(null);
    }
}
