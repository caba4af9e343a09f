/*
 * Builds a kitchen label as raw printer command text and streams it to a network printer.
 * generateLabelPdf empties a generated.pdf file in the temp directory, then hands the label fields
 * to print. print does nothing unless checkScreenSetting() is true. It chooses between two command
 * sets by whether the printer model contains "EPL", and encodes the text with the platform
 * charset. It echoes the bytes to the console through printConsole and writes them over a socket
 * to port 9100. print reports failures by printing or logging them, never by throwing.
 */
package fr.brivevio.kitchen.utils;

import com.itextpdf.text.DocumentException;

import fr.brivevio.sentry.LogToFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class GenPDF {

    private String labelPdfTemplate = "/pdf/label-template.pdf";
    private String printerNameCourant = "";

    /**
     * The arguments are reordered for print: bipper moves to second place, and numLabel arrives
     * there as nbrPerTicket.
     */
    public void generateLabelPdf(String num_order, String nameProduct, String numLabel,String type,
                                 String options, String dateCommande, String etat, boolean doCut, String bipper,String comment) throws IOException, DocumentException {

        // Opening and closing the stream creates the file or truncates it to zero bytes. An
        // unwritable temp directory throws an IOException here to the caller.
        new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "generated.pdf")).close();

        
        print(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"),bipper,type,num_order,nameProduct ,numLabel,options,dateCommande,etat, doCut,comment);
        
    }

    private void print(File file,String bip,String type,String numero,String product ,String nbrPerTicket,String options,String dateCommande, String etat, boolean doCut, String comment) {

        // prepare labels to printProduct
        try {

            AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
            // When this check is false, no label is built or sent.
            if (appConfig.checkScreenSetting()) {
                StringBuilder sb = new StringBuilder();
                String printerModel = appConfig.getPrinterModel();
                // This is a substring test, so any model name containing EPL takes this branch. A
                // null model throws and is logged by the outer catch, so nothing prints.
                if (printerModel.contains("EPL")) {
                    // Starts the form and draws the fixed frame that the text fields below are
                    // placed in.
                    sb.append("\nN\nX20,0,3,812,312\nX20,0,35,200,63\nX200,0,3,610,63\nX590,0,35,812,63\nX20,250,3,570,312\nX570,250,3,812,312\n");

                    sb.append("A35,10,0,5,1,1,R,\"");
                    sb.append(numero).append("\"\n");

                    sb.append("A220,10,0,4,1,1,N,\"");
                    sb.append(type).append("\"\n");

                    sb.append("A600,10,0,5,1,1,R,\"");
                    sb.append(bip).append("\"\n");

                    sb.append("A40,260,0,4,1,1,N,\"");
                    sb.append(dateCommande);
                    // The ticket number is appended after the date only when it is present.
                    if (nbrPerTicket != null && !nbrPerTicket.isEmpty()) {
                        sb.append(", Ticket: ").append(nbrPerTicket);
                    }
                    sb.append("\"\n");

                    sb.append("A590,260,0,4,1,1,N,\"");
                    sb.append(etat).append("\"\n");
                    
                    sb.append("A35,70,0,4,1,1,N,\"");
                    // The product name is upper-cased with the default locale, and in both
                    // branches.
                    sb.append(product.toUpperCase()).append("\"\n");
                    
                    
                    // A null options string throws here, and the outer catch logs it with no label
                    // sent.
                    int optionsLength = options.length();

                    // Longer options wrap into 56-character lines from y=125, 25 dots apart. A
                    // length of 130 gives 2 full lines (y 125 and 150) and a final 18-character
                    // line at y 175.
                    if(optionsLength > 56) {
                        int nbrLignofProduct = optionsLength / 56;
                        int j = 125;
                        String ligne;
                        int currentviewed = 0;
                        for (int i =0; i<=nbrLignofProduct;i++) {
                            // This skips the empty last slice when the length is an exact
                            // multiple. For 112 characters, both full lines already cover the
                            // text, so i=2 writes nothing.
                            if(optionsLength != currentviewed) {
                                if(i != nbrLignofProduct) {
                                    ligne = options.substring(56 * i, (56 * (i+1)));
                                } else {
                                    ligne = options.substring(56*i);
                                }
                                currentviewed=currentviewed+ligne.length();

                                sb.append("A25,").append(j).append(",0,3,1,1,N,\"");
                                sb.append(ligne).append("\"\n");
                                j += 25;
                            }
                        }
                    } else {
                        // Options of 56 characters or fewer go on a single line at y=120.
                        sb.append("A28,120,0,3,1,1,N,\"");
                        sb.append(options).append("\"\n");
                    }
                    

                    // The comment gets its own text line only when it is non-empty.
                    if(comment!=null && !comment.isEmpty()){
                        sb.append("A35,130,0,3,1,1,N,\"");
                        sb.append(comment).append("\"\n");
                    }
                    // The print command closes this form. This branch does not read doCut.
                    sb.append("P1\n");

                } else {
                    // The same layout is written in the other command set, with text fields in
                    // single quotes.
                    sb.append("BD25,15,810,312,B,3\nBD25,15,200,63,B,120\nBD200,15,610,63,B,3\nBD610,15,810,63,B,120\nBD25,250,570,312,B,3\nBD570,250,810,312,B,3\n");

                    sb.append("T35,20,7,1,1,0,0,R,B,'");
                    sb.append(numero).append("'\n");

                    sb.append("T210,20,3,1,1,0,0,N,N,'");
                    sb.append(type).append("'\n");

                    sb.append("T620,20,3,1,1,0,0,R,B,'");
                    sb.append(bip).append("'\n");

                    sb.append("T40,260,2,1,1,0,0,N,B,'");
                    sb.append(dateCommande);
                    if (nbrPerTicket != null && !nbrPerTicket.isEmpty()) {
                        sb.append(", Ticket: ").append(nbrPerTicket);
                    }
                    sb.append("'\n");

                    sb.append("T580,260,3,1,1,0,0,N,B,'");
                    sb.append(etat).append("'\n");

                    sb.append("T35,80,4,1,1,0,0,N,B,'");
                    sb.append(product.toUpperCase()).append("'\n");

                    sb.append("T35,130,2,1,1,0,0,N,B,'");
                    // Here options and the comment share one text line with no wrapping, however
                    // long they are.
                    sb.append(options);

                    if(comment!=null && !comment.isEmpty()){
                        sb.append(" ").append(comment);
                    }
                    sb.append("'\n");
                    // Only this branch emits a cut command, chosen by doCut.
                    if (doCut) {
                        sb.append("CUTy\n");
                    } else {
                        sb.append("CUTn\n");
                    }
                    sb.append("P1\n");
                }
                List<Integer> bytes = new ArrayList<>();
                // The default platform charset sets the bytes, so accented text depends on the
                // machine's encoding.
                byte[] newBytes = sb.toString().getBytes();
                // Each byte is sign-extended to an int, so 0xC3 becomes -61. write(int) below
                // keeps only the low 8 bits, which restores the original byte.
                for (int byt : newBytes) bytes.add(byt);

                System.out.println("++++++++++++++++ print label");
                printConsole(bytes);
                try (Socket socket = new Socket();) {

                    // Port 9100 is the raw printing port. The connection attempt gives up after
                    // 5000 ms.
                    socket.connect(new InetSocketAddress(appConfig.getPrinterIpAdress(), 9100), 5000);

                    DataOutputStream os = new DataOutputStream(socket.getOutputStream());
                    os.flush();

                    for (Object aByte : bytes) {

                        os.write((int) aByte);
                    }
                    os.close();
                } catch (Exception ex) {
                    // Socket failures are only printed here, not sent to LogToFile.
                    ex.printStackTrace();
                }

            }

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Rebuilds the byte array and decodes it with the default charset, only for the console echo.
     */
    public void printConsole(List<Integer> bytes) {
        byte[] mesBytes = new byte[bytes.size()];
        int j = 0;
        for (Integer b : bytes) {
            mesBytes[j++] = b.byteValue();
        }
        System.out.println("+++++++++++ " + new String(mesBytes));
    }
}
