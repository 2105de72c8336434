/*
 * Drives MainLayoutActivity through the appeal screens against the test server set up by AppTest,
 * checking both the screens and the mainframe messages the server received (lastReceived) and the
 * uploads it kept (server.uploads). The tests cover a Renavam search paged into one list, a lookup
 * by placa and AIT, filing an appeal end to end with its photo upload and PDF, server error
 * alerts, a pause and resume during loads, and log contents. The private helpers chain the
 * navigation: fromStart opens the Recursos choice, and lookUp and lookUpToFile build on it to
 * reach the two placa + AIT forms.
 */
package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.fragment.PesquisaRecursoResultadoFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosAnexarFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosFormularioFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosInicialFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosPesquisaFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosProtocoloFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Pesquisa.PesquisaRecursosFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Pesquisa.PesquisaRecursosResultadoFragment;
import br.gov.sp.der.mobile.model.Recurso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Defences/appeals by Renavam, an appeal by placa + AIT (WR12), filing an appeal (WR10, WR11, upload). */
public class RecursosTest extends AppTest {

    @Test
    public void j8ListsAVehiclesDefencesAndAppealsPageByPageWithSecondCopies() throws IOException {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Defesas / Recursos");
        type(main, R.id.txtRenavam, "123456789");
        main.findViewById(R.id.btnPesquisar).performClick();
        waitForScreen(main, PesquisaRecursoResultadoFragment.class);
        PesquisaRecursoResultadoFragment result = (PesquisaRecursoResultadoFragment) screen(main);
        assertShown(result.getView(), "ABC1234");
        assertShown(result.getView(), "00123456789");

        // Selecting the last row asks for the next page, so the loop keeps scrolling until the
        // list shows no footer view, which the test takes as every page being loaded.
        ListView list = result.getListView();
        waitFor("the end of the list", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getFooterViewsCount() == 0;
        });
        List<String> rows = new ArrayList<>();
        // Counts with recursosCount rather than list.getCount(), because a ListView's count also
        // includes its header and footer views.
        for (int i = 0; i < result.getAdapter().recursosCount(); i++) {
            Recurso r = (Recurso) result.getAdapter().get(i);
            rows.add(r.getAit() + " " + r.getTipo() + " " + r.getResultado() + " " + r.getProtocolo());
        }
        // Five records across pages, in this order; a record without a protocol has a null
        // protocol, which the string concatenation turns into the text "null".
        assertEquals(List.of("1E1234567 Defesa Indeferido 2024.0000000101", "1E1234567 JARI Deferido 2024.0000000102",
                "1E2345678 Defesa Em Julgamento 2024.0000000230", "1E3456789 JARI Indeferido null",
                "1E4567890 JARI Em Julgamento 2024.0000000377"), rows);

        View appeal = row(list, "2024.0000000102");
        assertEquals("05/03/2024", ((TextView) appeal.findViewById(R.id.rodovia)).getText().toString());
        appeal.findViewById(R.id.btn2Via).performClick();
        // The expected file name is the protocol with its dot removed and the prefix ProtocoloPAE.
        String pdf = pdfShown(main, "ProtocoloPAE20240000000102.pdf");
        assertTrue(pdf, pdf.contains("Recurso") && pdf.contains("2024.0000000102"));
    }

    @Test
    public void j9ShowsAnAppealByPlacaAndAitWithItsSecondCopy() throws IOException {
        MainLayoutActivity main = start();
        lookUp(main, "ABC1234", "1E1234567");
        waitForScreen(main, PesquisaRecursosResultadoFragment.class);
        // Placa padded to 10 ("ABC1234" plus 3 spaces), the AIT with a space after its second
        // character ("1E 1234567", 10 wide), then one more space, 21 characters in all.
        assertEquals("placa (10), AIT spaced after 2 and padded", "ABC1234   1E 1234567 ", lastReceived("WR12"));
        assertEquals(List.of("ABC1234", "1E123456-7", "MARIA DA SILVA", "7455-0", "Deferido", "2024.0000000102",
                "05/03/2024", "14:30:00"), values(main));

        main.findViewById(R.id.btn2Via).performClick();
        String pdf = pdfShown(main, "ProtocoloRecurso_20240000000102.pdf");
        assertTrue(pdf, pdf.contains("protocolo: 20240000000102") && pdf.contains("processo: 00054321")
                && pdf.contains("volume: 2") && pdf.contains("requerente: MARIA DA SILVA"));
    }

    /**
     * 1E3456789 is the record that has a null protocol in the Renavam list above; here its result
     * has only five values and the second copy button is gone.
     */
    @Test
    public void j9AnAppealFiledOnPaperHasNoProtocolToShow() {
        MainLayoutActivity main = start();
        lookUp(main, "ABC1234", "1E3456789");
        waitForScreen(main, PesquisaRecursosResultadoFragment.class);
        assertEquals(List.of("ABC1234", "1E345678-9", "MARIA DA SILVA", "5185-1", "Indeferido"), values(main));
        assertEquals(View.GONE, main.findViewById(R.id.btn2Via).getVisibility());
    }

    @Test
    public void j10FilesAnAppealAndGivesItsProtocol() throws IOException {
        MainLayoutActivity main = start();
        // The negative button picks Cadastrar; the positive one picks Pesquisar.
        fromStart(main, DialogInterface.BUTTON_NEGATIVE);
        assertScreen(main, CadRecursosInicialFragment.class);
        main.findViewById(R.id.btnRequerimento).performClick();
        waitForViewer(main);
        // Opening the form must also have written a non-empty copy of it under DER/recursos.pdf in
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DER/recursos.pdf").length() > 0);
        main.findViewById(R.id.chkCiente).performClick();
        main.findViewById(R.id.btnCadastrar).performClick();
        idle();

        assertScreen(main, CadRecursosPesquisaFragment.class);
        type(main, R.id.txtPlaca, "XYZ9876");
        type(main, R.id.txtAit, "1F7654321");
        main.findViewById(R.id.btnAvancar).performClick();
        View review = waitForScreen(main, CadRecursosFormularioFragment.class);
        // Unlike the WR12 message, WR10's carries no trailing space: 20 characters, placa (10) and
        // AIT (10).
        assertEquals("XYZ9876   1F 7654321", lastReceived("WR10"));
        for (String value : List.of("XYZ9876", "1F7654321", "CAMPINAS", "03/01/2025", "10/01/2025",
                "(5010-0) DIRIGIR SEM POSSUIR CARTEIRA NACIONAL DE HABILITACAO", "JOAO PEREIRA")) {
            assertShownTrimmed(review, value);
        }
        main.findViewById(R.id.btnAvancar).performClick();
        idle();

        assertScreen(main, CadRecursosAnexarFragment.class);
        photoFromGallery(main, R.id.imgCamera1, "requerimento.jpg");
        main.findViewById(R.id.btnAvancar).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, CadRecursosProtocoloFragment.class);
        // WR11 must begin with the same 20 characters as WR10 followed by the municipio, be 301
        // characters long and end with the owner's name padded to 30.
        assertTrue("WR10's fields sent back", lastReceived("WR11").startsWith("XYZ9876   1F 7654321CAMPINAS      ")
                && lastReceived("WR11").length() == 301 && lastReceived("WR11").endsWith("JOAO PEREIRA                  "));

        String shown = text(main, R.id.txtProtocolo);
        // Year "20" plus two digits, a dot, six zeros and four digits, as in "Protocolo Nº
        // 2025.0000000001".
        assertTrue(shown, shown.matches("Protocolo Nº 20\\d{2}\\.0{6}\\d{4}"));
        // "Protocolo Nº 2025.0000000001" becomes "20250000000001", the key looked up in
        // server.uploads and used in the PDF name below.
        String protocolo = shown.substring("Protocolo Nº ".length()).replace(".", "");
        List<String> uploads = server.uploads.get(protocolo);
        // Exactly one upload for this protocol, the one the single photo produced.
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("\"placa\":\"XYZ9876\"") && uploads.get(0).contains("\"ait\":\"1F7654321\""));

        main.findViewById(R.id.btnBaixarProtocolo).performClick();
        String pdf = pdfShown(main, "ProtocoloRecurso_" + protocolo + ".pdf");
        assertTrue(pdf, pdf.contains("protocolo: " + protocolo) && pdf.contains("requerente: JOAO PEREIRA"));

        main.findViewById(R.id.btnNovaSolicitacao).performClick();
        assertScreen(main, CadRecursosInicialFragment.class);
    }

    @Test
    public void j10APhotoNotTakenOrNotReadLeavesItsSlotAsItWas() throws IOException {
        MainLayoutActivity main = start();
        // Goes through the Cadastrar flow up to the review form, then on to the photo slots.
        lookUpToFile(main, "XYZ9876", "1F7654321");
        waitForScreen(main, CadRecursosFormularioFragment.class);
        main.findViewById(R.id.btnAvancar).performClick();
        assertScreen(main, CadRecursosAnexarFragment.class);
        failedPicturesLeaveTheirSlotsAsTheyWere(main, R.id.imgCamera1, R.id.imgCamera2);
    }

    @Test
    public void unknownRenavamOrPlacaAndAitGetTheServersMessage() {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Defesas / Recursos");
        type(main, R.id.txtRenavam, "55555");
        main.findViewById(R.id.btnPesquisar).performClick();
        // An unknown Renavam gives the server's message as an alert rather than a result screen.
        waitFor("the alert", () -> "Nenhum veículo encontrado para o Renavam informado.".equals(alertMessage()));

        lookUp(main, "ABC1234", "1EA999999");
        waitFor("the WR12 alert", () -> "AUTO DE INFRAÇÃO NÃO ENCONTRADO PARA ESTA PLACA".equals(alertMessage()));
        // "1EA999999" has a letter as its third character, so no space is put in: it stays 9
        // characters, is padded to 10, and a trailing space follows.
        assertEquals("no space when the third character is a letter", "ABC1234   1EA999999 ", lastReceived("WR12"));

        // 1E1234567 belongs to placa ABC1234, not XYZ9876, so WR10 fails and the app stays on the
        // placa + AIT screen.
        lookUpToFile(main, "XYZ9876", "1E1234567");
        waitFor("the WR10 alert", () -> "AUTO DE INFRAÇÃO NÃO ENCONTRADO PARA ESTA PLACA".equals(alertMessage()));
        assertScreen(main, CadRecursosPesquisaFragment.class);
    }

    /** Start screen item "Recursos", then Pesquisar (positive) or Cadastrar (negative). */
    private static void fromStart(MainLayoutActivity main, int which) {
        // Item 2 of the start screen is the Recursos entry, which asks for Pesquisar or Cadastrar
        // in a dialog.
        startScreenItem(main, 2);
        dialogButton(which);
    }

    /** Start screen -> Recursos Pesquisar, placa + AIT typed and Pesquisar tapped (WR12). */
    private static void lookUp(MainLayoutActivity main, String placa, String ait) {
        fromStart(main, DialogInterface.BUTTON_POSITIVE);
        assertScreen(main, PesquisaRecursosFragment.class);
        type(main, R.id.txtPlaca, placa);
        type(main, R.id.txtAit, ait);
        main.findViewById(R.id.btnPesquisar).performClick();
    }

    /** Start screen -> Recursos Cadastrar, the form declined, placa + AIT typed and Avançar tapped (WR10). */
    private static void lookUpToFile(MainLayoutActivity main, String placa, String ait) {
        // Unlike the full filing test, which opens the form first, this checks Ciente and taps
        // Cadastrar straight away, then answers the dialog that follows with the negative button.
        fromStart(main, DialogInterface.BUTTON_NEGATIVE);
        main.findViewById(R.id.chkCiente).performClick();
        main.findViewById(R.id.btnCadastrar).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        type(main, R.id.txtPlaca, placa);
        type(main, R.id.txtAit, ait);
        main.findViewById(R.id.btnAvancar).performClick();
    }

    /** The values of the result screen (every other text, after its label), trimmed. */
    private static List<String> values(Activity a) {
        // With texts ["x", "Placa", "ABC1234", "AIT", "1E123456-7"], the loop takes indexes 2 and
        // 4 and returns ["ABC1234", "1E123456-7"]; index 0 and the labels at odd indexes are
        // skipped.
        List<String> all = texts(a.findViewById(R.id.content_frame));
        List<String> out = new ArrayList<>();
        for (int i = 2; i < all.size(); i += 2) {
            out.add(all.get(i).trim());
        }
        return out;
    }

    /** Scrolls the list to the row of the protocol and returns its view. */
    private static View row(ListView list, String protocolo) {
        // A ListView only holds views for the rows on screen, so each position is selected in turn
        // and only the visible children are searched.
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Children without a protocolo view, such as a footer, give null and are passed
                // over.
                TextView p = list.getChildAt(i).findViewById(R.id.protocolo);
                if (p != null && p.getText().toString().equals(protocolo)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reaching the end without a match fails the test with the protocol named.
        throw new AssertionError("no row " + protocolo);
    }

    @Test
    public void leavingTheAppWhileASearchOrAPageLoadsLeavesBothGoingOnReturn() {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Defesas / Recursos");
        type(main, R.id.txtRenavam, "123456789");
        main.findViewById(R.id.btnPesquisar).performClick();
        // Pausing while the Renavam search runs must not leave the field and button disabled once
        // the activity resumes.
        pauseAndResume(main);
        waitFor("the search offered again", () -> main.findViewById(R.id.btnPesquisar).isEnabled()
                && main.findViewById(R.id.txtRenavam).isEnabled());

        type(main, R.id.txtRenavam, "123456789");
        main.findViewById(R.id.btnPesquisar).performClick();
        waitForScreen(main, PesquisaRecursoResultadoFragment.class);
        PesquisaRecursoResultadoFragment result = (PesquisaRecursoResultadoFragment) screen(main);
        ListView list = result.getListView();
        // the next page is asked for once the list's end shows
        waitFor("the end of the first page", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getLastVisiblePosition() == list.getCount() - 1;
        });
        // The pause falls while the second page is loading; the wait passes only once all five
        // records of this Renavam have arrived.
        pauseAndResume(main);
        waitFor("the next page", () -> {
            list.setSelection(list.getCount() - 1);
            return result.getAdapter().recursosCount() == 5;
        });
    }

    @Test
    public void lookingUpOrFilingAnAppealWritesNoNameToTheLog() {
        MainLayoutActivity main = start();
        lookUp(main, "ABC1234", "1E1234567");
        waitForScreen(main, PesquisaRecursosResultadoFragment.class);

        lookUpToFile(main, "XYZ9876", "1F7654321");
        waitForScreen(main, CadRecursosFormularioFragment.class);
        // The two lookups above bring back the owner names of both fines (MARIA DA SILVA by WR12,
        // JOAO PEREIRA by WR10); no log message may contain either.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag + item.msg, item.msg.contains("MARIA DA SILVA") || item.msg.contains("JOAO PEREIRA"));
        }
    }
}
