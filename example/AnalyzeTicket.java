/*
 * Prints a report for a JDF file named by the first argument: the file is parsed into a DOM
 * document, wrapped as a JDFJobTicket and handed to JDFJobTicketAnalyzer. Each value it reports is
 * printed to standard output. A malformed ticket ends the run on standard error with exit status
 * 1.
 */
import java.io.File;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.valvonex.jdf.service.JDFJobTicket;
import com.valvonex.jdf.service.JDFJobTicketAnalyzer;
import com.valvonex.jdf.service.MalformedJDFJobTicketException;

/**
 * Prints what JDFJobTicketAnalyzer reports for the JDF file named by the one argument.
 */
public class AnalyzeTicket {

    public static void main(final String[] args) throws Exception {
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException. Parse and I/O errors
        // leave main through its throws clause rather than through the exit below.
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
        final JDFJobTicketAnalyzer analyzer;
        try {
            analyzer = new JDFJobTicketAnalyzer(new JDFJobTicket(document));
        } catch (MalformedJDFJobTicketException e) {
            System.err.println("Malformed job ticket: " + e.getMessage());
            System.exit(1);
            // The return lets the final analyzer pass the definite-assignment check, since the
            // compiler cannot know that System.exit never returns.
            return;
        }
        System.out.println("Job ID: " + analyzer.getJobID());
        System.out.println("Job part ID: " + analyzer.getJobPartID());
        System.out.println("Job name: " + analyzer.getJobName());
        System.out.println("Status: " + analyzer.getStatus());
        System.out.println("Project ID: " + analyzer.getProjectID());
        System.out.println("Warning: " + analyzer.isWarning());
        System.out.println("NodeInfo elements: " + analyzer.getOptionalInfoElements().size());
        for (final URL url : analyzer.getResultURLs()) {
            System.out.println("Result URL: " + url);
        }
        System.out.println("Message:");
        System.out.println(analyzer.getMessage());
    }
}
