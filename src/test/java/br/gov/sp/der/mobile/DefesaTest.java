/*
 * Robolectric tests that drive MainLayoutActivity through the screens for filing and looking up a
 * defence, then check views, dialogs, the uploads the server recorded and the text of the PDFs
 * produced. Each UI test opens a new activity with start() and moves by the drawer, using
 * inherited helpers such as type, waitForScreen, dialogButton and pdfShown. Filing has to follow
 * the screens in order: the acknowledgement, the requerimento dialog, the placa/AIT search, the
 * form, the attachments, a confirmation and then the protocol. lookUp holds the search steps that
 * three tests share, and one test builds WD03 replies directly without the UI.
 */
package br.gov.sp.der.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaAnexarFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaFormularioFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaPesquisaFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaProtocoloFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Pesquisa.PesquisaDefesaResultadoFragment;
import br.gov.sp.der.mobile.model.WD03;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.DerStubServer;

/** File a defence (WD10, WD11, upload, protocol PDF), look one up (WD12, 2a via PDF). */
public class DefesaTest extends AppTest {

    @Test
    public void filesADefenceAndGetsItsProtocolPdf() throws Exception {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list_cadastrar, "Defesa de Autuação");
        View inicial = screen(main).getView();
        inicial.findViewById(R.id.chkCiente).performClick();

        // the requerimento is offered: "Sim" saves the form to Downloads (the device's MediaStore
        // is played by a stream registered for the first row the insert makes)
        ContentResolver resolver = main.getContentResolver();
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        // Robolectric counts inserted rows up from this value, so starting at 0 gives the first
        // insert a Uri ending in /1, which is the Uri the stream below is registered for. With
        // another start value the saved bytes would not reach the download stream.
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), download);
        inicial.findViewById(R.id.btnCadastrar).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "O arquivo PDF foi salvo na pasta Downloads.");
        // The first insert the resolver saw must name the file form_defesa.pdf, so the app chose
        // the display name, not only the bytes.
        assertEquals("form_defesa.pdf", shadowOf(resolver).getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME));
        try (InputStream asset = main.getAssets().open("form_defesa.pdf")) {
            // The saved bytes must equal the bundled asset byte for byte: the PDF is copied whole
            // and unchanged.
            assertArrayEquals(asset.readAllBytes(), download.toByteArray());
        }
        // ... and, once saved, is not offered again: the button goes on to the search
        inicial.findViewById(R.id.btnCadastrar).performClick();
        // The second tap goes straight to the search screen with no dialog, so the app remembers
        // that the form was saved.
        assertScreen(main, CadDefesaPesquisaFragment.class);

        View pesquisa = screen(main).getView();
        // The placa is typed in lower case, and the upload checked below holds "ABC1234", which
        // shows the app upper-cases it before it is sent.
        type(main, R.id.txtPlaca, "abc1234");
        type(main, R.id.txtAit, "1E1234567");
        pesquisa.findViewById(R.id.btnAvancar).performClick();
        View formulario = waitForScreen(main, CadDefesaFormularioFragment.class);
        assertShown(formulario, "CAMPINAS");
        assertShown(formulario, "10/03/2025");
        assertShown(formulario, "(7455-0) TRANSITAR EM VELOCIDADE SUPERIOR A MAXIMA PERMITIDA EM ATE 20%");
        formulario.findViewById(R.id.btnAvancar).performClick();
        // The form only shows the looked-up data here, so Avançar moves on at once without a
        // background wait.
        assertScreen(main, CadDefesaAnexarFragment.class);

        // one photo from the camera, one from the gallery
        View anexar = screen(main).getView();
        photoFromCamera(main, R.id.imgCamera1);
        photoFromGallery(main, R.id.imgCamera2, "documento.jpg");
        // With two photos in place the third slot must become visible, so each slot appears as the
        // one before it is filled.
        assertEquals(View.VISIBLE, anexar.findViewById(R.id.imgCamera3).getVisibility());

        anexar.findViewById(R.id.btnAvancar).performClick();
        // Sim on the confirmation dialog starts the submission, and the protocol screen is then
        // awaited because the submission runs in the background.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, CadDefesaProtocoloFragment.class);
        String shown = text(main, R.id.txtProtocolo);
        // The protocol must have four digits, a dot and ten digits, for example 2024.0000012345.
        assertTrue(shown, shown.matches("Protocolo Nº \\d{4}\\.\\d{10}"));
        String protocol = shown.substring("Protocolo Nº ".length());

        // In this flow the server's uploads are keyed by the protocol with its dot kept, exactly
        // as it appears on the screen.
        List<String> uploads = server.uploads.get(protocol);
        assertEquals(1, uploads.size());
        JsonObject upload = DerStubServer.GSON.fromJson(uploads.get(0), JsonObject.class);
        assertEquals("ABC1234", upload.get("placa").getAsString());
        assertEquals("1E1234567", upload.get("ait").getAsString());
        // The two attached pictures, one from the camera and one from the gallery, must both
        // travel in imagensBase64.
        assertEquals(2, upload.getAsJsonArray("imagensBase64").size());

        screen(main).getView().findViewById(R.id.btnBaixarProtocolo).performClick();
        // The PDF name uses the protocol without its dot, so 2024.0000012345 becomes
        // ProtocoloDefesa_20240000012345.pdf.
        String pdf = pdfShown(main, "ProtocoloDefesa_" + protocol.replace(".", "") + ".pdf");
        assertTrue(pdf, pdf.contains("Protocolo: " + protocol));
        assertTrue(pdf, pdf.contains("Requerente: MARIA APARECIDA DOS SANTOS"));
        assertTrue(pdf, pdf.contains("Data da autuacao: 10/03/2025"));
        assertTrue(pdf, pdf.contains("Volume: 1"));
    }

    @Test
    public void aPhotoNotTakenOrNotReadLeavesItsSlotAsItWas() throws Exception {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list_cadastrar, "Defesa de Autuação");
        main.findViewById(R.id.chkCiente).performClick();
        main.findViewById(R.id.btnCadastrar).performClick();
        // Não refuses to save the requerimento and still goes on to the search screen, so this
        // test skips the download.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        type(main, R.id.txtPlaca, "abc1234");
        type(main, R.id.txtAit, "1E1234567");
        main.findViewById(R.id.btnAvancar).performClick();
        waitForScreen(main, CadDefesaFormularioFragment.class).findViewById(R.id.btnAvancar).performClick();
        assertScreen(main, CadDefesaAnexarFragment.class);
        failedPicturesLeaveTheirSlotsAsTheyWere(main, R.id.imgCamera1, R.id.imgCamera2);
    }

    @Test
    public void looksUpADefenceAndGetsItsSecondCopy() throws Exception {
        MainLayoutActivity main = start();
        View result = lookUp(main, "DEF5678", "1E7654321");
        assertTrue(screen(main) instanceof PesquisaDefesaResultadoFragment);
        for (String text : new String[]{"DEF5678", "1E765432-1", "JOSE CARLOS PEREIRA", "6050-1", "Deferido",
                "2024.0000012345", "15/04/2024", "10:30:00"}) {
            // The AIT 1E7654321 that was typed shows as 1E765432-1, with a hyphen before its last
            // digit. The values are compared after trimming because the reply's fields can carry
            // padding.
            assertShownTrimmed(result, text);
        }

        result.findViewById(R.id.btn2Via).performClick();
        String pdf = pdfShown(main, "ProtocoloDefesa_20240000012345.pdf");
        assertTrue(pdf, pdf.contains("Protocolo: 2024.0000012345"));
        assertTrue(pdf, pdf.contains("Processo: 00054321"));
        assertTrue(pdf, pdf.contains("Data da autuacao: 02/03/2024"));
    }

    @Test
    public void aDefenceWithoutProtocolShowsNoProtocolRows() {
        MainLayoutActivity main = start();
        View result = lookUp(main, "GHI9012", "1E5550001");
        assertShown(result, "Indeferido");
        for (int id : new int[]{R.id.txtProtocolo, R.id.txtDataProtocolo, R.id.txtHoraProtocolo, R.id.btn2Via}) {
            // A defence without a protocol must hide every protocol row and the 2ª via button, not
            // just leave them empty.
            assertEquals(View.GONE, result.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anUnknownPlacaOrAitShowsTheServersMessage() {
        MainLayoutActivity main = start();
        // left_menu_list is the lookup menu and left_menu_list_cadastrar is the filing menu, and
        // both have a "Defesa de Autuação" entry.
        drawer(main, R.id.left_menu_list, "Defesa de Autuação");
        View pesquisa = screen(main).getView();
        type(main, R.id.txtPlaca, "ZZZ9999");
        type(main, R.id.txtAit, "1E1234567");
        pesquisa.findViewById(R.id.btnPesquisar).performClick();
        // The lookup runs in the background, so the test waits for the error dialog rather than
        // checking for it at once.
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != null);
        assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AIT NÃO ENCONTRADO PARA A PLACA INFORMADA");
        // The dialog shows the server's code 0001 next to its message.
        assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "0001");

        // a fine with no defence filed gets the mainframe's other message
        type(main, R.id.txtPlaca, "ABC1234");
        pesquisa.findViewById(R.id.btnPesquisar).performClick();
        // The first error dialog is still the latest one, so waiting only for a dialog to exist
        // would pass at once. Waiting for the new text proves the second reply has arrived.
        waitFor("the error", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("NÃO HÁ DEFESA CADASTRADA PARA ESTE AIT"));

        // filing: WD10 for an unknown placa/AIT
        drawer(main, R.id.left_menu_list_cadastrar, "Defesa de Autuação");
        View inicial = screen(main).getView();
        inicial.findViewById(R.id.chkCiente).performClick();
        inicial.findViewById(R.id.btnCadastrar).performClick();
        // Não skips saving the form and goes on to the placa/AIT screen.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        View cadastro = screen(main).getView();
        type(main, R.id.txtPlaca, "ZZZ9999");
        type(main, R.id.txtAit, "1E1234567");
        cadastro.findViewById(R.id.btnAvancar).performClick();
        waitFor("the error", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("AIT NÃO ENCONTRADO PARA A PLACA INFORMADA"));
        // After the error the user stays on the search screen and does not move on to the form.
        assertScreen(main, CadDefesaPesquisaFragment.class);
    }

    @Test
    public void wd03WithoutProcessAndVolumeLeavesThemEmpty() {
        // Only the header is built from fixed-width pieces. The full reply adds the two
        // eight-character process and volume fields, and the short reply stops before them.
        String header = "00WD03127001CADDEFAND1" + "20250401" + "093015" + "ABC1234   " + "1E 1234567" + "2025" + "0000000007";
        WD03 full = new WD03(header + "00070007" + "00000002");
        // The process "00070007" reads as "70007" and the volume "00000002" reads as "2", with the
        // leading zeros dropped.
        assertEquals("70007", full.getProcesso());
        assertEquals("2", full.getVolume());
        assertEquals("01/04/2025", full.getData());
        WD03 shortReply = new WD03(header);
        // A reply that stops after the header gives empty strings for the process and the volume,
        // and does not throw.
        assertEquals("", shortReply.getProcesso());
        assertEquals("", shortReply.getVolume());
    }

    /** The defence search screen: placa and AIT typed, Pesquisar, the result screen's view. */
    private static View lookUp(MainLayoutActivity main, String placa, String ait) {
        drawer(main, R.id.left_menu_list, "Defesa de Autuação");
        View pesquisa = screen(main).getView();
        type(main, R.id.txtPlaca, placa);
        type(main, R.id.txtAit, ait);
        pesquisa.findViewById(R.id.btnPesquisar).performClick();
        // Blocks until the result fragment is on screen, then returns its view for the caller's
        // assertions.
        return waitForScreen(main, PesquisaDefesaResultadoFragment.class);
    }

    @Test
    public void aLookUpWritesNoPersonalDataToTheLog() {
        MainLayoutActivity main = start();
        lookUp(main, "DEF5678", "1E7654321");
        // Every log line Robolectric captured during the lookup is checked, and the failure
        // message includes the tag so the line that broke the rule can be found.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + item.msg, item.msg.contains("JOSE CARLOS PEREIRA"));
        }
    }
}
