package stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Base64;
import java.util.Map;

/** The stand-in's PDFs: one page with a title and one line a field of the request. */
public final class Pdf {

    private Pdf() {
    }

    /** {"pdfBase64": ...} of a PDF listing the given fields under the title. */
    public static DerStubServer.Reply reply(String title, Map<String, ?> fields) throws IOException {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("pdfBase64", Base64.getEncoder().encodeToString(make(title, fields)));
        return DerStubServer.Reply.json(o);
    }

    public static byte[] make(String title, Map<String, ?> fields) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.setLeading(16);
                content.newLineAtOffset(50, 740);
                content.showText(ascii(title));
                for (Map.Entry<String, ?> field : fields.entrySet()) {
                    content.newLine();
                    content.showText(ascii(field.getKey() + ": " + field.getValue()));
                }
                content.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    /** The standard font has no glyphs beyond Latin-1 basics: accents are dropped. */
    private static String ascii(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
    }
}
