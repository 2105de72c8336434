package br.gov.sp.der.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaAnexarFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaFormularioFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaPesquisaFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaProtocoloFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Pesquisa.PesquisaDefesaResultadoFragment;
import br.gov.sp.der.mobile.model.WD03;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DerStubServer;

/** J11 file a defence (WD10, WD11, upload, protocol PDF), J12 look one up (WD12, 2a via PDF). */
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
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), download);
        inicial.findViewById(R.id.btnCadastrar).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "O arquivo PDF foi salvo na pasta Downloads.");
        assertEquals("form_defesa.pdf", shadowOf(resolver).getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME));
        try (InputStream asset = main.getAssets().open("form_defesa.pdf")) {
            assertArrayEquals(asset.readAllBytes(), download.toByteArray());
        }
        // ... and optional: "Não" goes on to the search
        inicial.findViewById(R.id.btnCadastrar).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertScreen(main, CadDefesaPesquisaFragment.class);

        View pesquisa = screen(main).getView();
        ((EditText) pesquisa.findViewById(R.id.txtPlaca)).setText("abc1234");
        ((EditText) pesquisa.findViewById(R.id.txtAit)).setText("1E1234567");
        pesquisa.findViewById(R.id.btnAvancar).performClick();
        waitFor("the review screen", () -> screen(main) instanceof CadDefesaFormularioFragment);
        View formulario = screen(main).getView();
        assertShown(formulario, "CAMPINAS");
        assertShown(formulario, "10/03/2025");
        assertShown(formulario, "(7455-0) TRANSITAR EM VELOCIDADE SUPERIOR A MAXIMA PERMITIDA EM ATE 20%");
        formulario.findViewById(R.id.btnAvancar).performClick();
        assertScreen(main, CadDefesaAnexarFragment.class);

        // one photo from the camera, one from the gallery
        View anexar = screen(main).getView();
        PackageManager pm = main.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        anexar.findViewById(R.id.imgCamera1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCamera).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", "")));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        anexar.findViewById(R.id.imgCamera2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGaleria).performClick();
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        File picked = new File(main.getCacheDir(), "documento.jpg");
        jpeg(picked);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(View.VISIBLE, anexar.findViewById(R.id.imgCamera3).getVisibility());

        anexar.findViewById(R.id.btnAvancar).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the protocol screen", () -> screen(main) instanceof CadDefesaProtocoloFragment);
        String shown = ((TextView) screen(main).getView().findViewById(R.id.txtProtocolo)).getText().toString();
        assertTrue(shown, shown.matches("Protocolo Nº \\d{4}\\.\\d{10}"));
        String protocol = shown.substring("Protocolo Nº ".length());

        List<String> uploads = server.uploads.get(protocol);
        assertEquals(1, uploads.size());
        JsonObject upload = DerStubServer.GSON.fromJson(uploads.get(0), JsonObject.class);
        assertEquals("ABC1234", upload.get("placa").getAsString());
        assertEquals("1E1234567", upload.get("ait").getAsString());
        assertEquals(2, upload.getAsJsonArray("imagensBase64").size());

        screen(main).getView().findViewById(R.id.btnBaixarProtocolo).performClick();
        String pdf = pdfShown(main, "ProtocoloDefesa_" + protocol.replace(".", "") + ".pdf");
        assertTrue(pdf, pdf.contains("Protocolo: " + protocol));
        assertTrue(pdf, pdf.contains("Requerente: MARIA APARECIDA DOS SANTOS"));
        assertTrue(pdf, pdf.contains("Volume: 1"));
    }

    @Test
    public void looksUpADefenceAndGetsItsSecondCopy() throws Exception {
        MainLayoutActivity main = start();
        View result = lookUp(main, "DEF5678", "1E7654321");
        assertTrue(screen(main) instanceof PesquisaDefesaResultadoFragment);
        for (String text : new String[]{"DEF5678", "1E765432-1", "JOSE CARLOS PEREIRA", "6050-1", "Deferido",
                "2024.0000012345", "15/04/2024", "10:30:00"}) {
            assertTrue(text + " not in " + texts(result), texts(result).stream().anyMatch(t -> t.trim().equals(text)));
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
            assertEquals(View.GONE, result.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anUnknownPlacaOrAitShowsTheServersMessage() {
        MainLayoutActivity main = start();
        drawer(main, R.id.left_menu_list, "Defesa de Autuação");
        View pesquisa = screen(main).getView();
        ((EditText) pesquisa.findViewById(R.id.txtPlaca)).setText("ZZZ9999");
        ((EditText) pesquisa.findViewById(R.id.txtAit)).setText("1E1234567");
        pesquisa.findViewById(R.id.btnPesquisar).performClick();
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != null);
        assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AIT NÃO ENCONTRADO PARA A PLACA INFORMADA");
        assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "0001");

        // a fine with no defence filed gets the mainframe's other message
        ((EditText) pesquisa.findViewById(R.id.txtPlaca)).setText("ABC1234");
        pesquisa.findViewById(R.id.btnPesquisar).performClick();
        waitFor("the error", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("NÃO HÁ DEFESA CADASTRADA PARA ESTE AIT"));

        // filing: WD10 for an unknown placa/AIT
        drawer(main, R.id.left_menu_list_cadastrar, "Defesa de Autuação");
        View inicial = screen(main).getView();
        inicial.findViewById(R.id.chkCiente).performClick();
        inicial.findViewById(R.id.btnCadastrar).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        View cadastro = screen(main).getView();
        ((EditText) cadastro.findViewById(R.id.txtPlaca)).setText("ZZZ9999");
        ((EditText) cadastro.findViewById(R.id.txtAit)).setText("1E1234567");
        cadastro.findViewById(R.id.btnAvancar).performClick();
        waitFor("the error", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("AIT NÃO ENCONTRADO PARA A PLACA INFORMADA"));
        assertScreen(main, CadDefesaPesquisaFragment.class);
    }

    @Test
    public void wd03WithoutProcessAndVolumeLeavesThemEmpty() {
        String header = "00WD03127001CADDEFAND1" + "20250401" + "093015" + "ABC1234   " + "1E 1234567" + "2025" + "0000000007";
        WD03 full = new WD03(header + "00070007" + "00000002");
        assertEquals("70007", full.getProcesso());
        assertEquals("2", full.getVolume());
        assertEquals("01/04/2025", full.getData());
        WD03 shortReply = new WD03(header);
        assertEquals("", shortReply.getProcesso());
        assertEquals("", shortReply.getVolume());
    }

    /** J12's search screen: placa and AIT typed, Pesquisar, the result screen's view. */
    private static View lookUp(MainLayoutActivity main, String placa, String ait) {
        drawer(main, R.id.left_menu_list, "Defesa de Autuação");
        View pesquisa = screen(main).getView();
        ((EditText) pesquisa.findViewById(R.id.txtPlaca)).setText(placa);
        ((EditText) pesquisa.findViewById(R.id.txtAit)).setText(ait);
        pesquisa.findViewById(R.id.btnPesquisar).performClick();
        waitFor("the result screen", () -> screen(main) instanceof PesquisaDefesaResultadoFragment);
        return screen(main).getView();
    }

    /** Waits for the ACTION_VIEW of the PDF file written under DER/, and returns its text. */
    private static String pdfShown(Activity activity, String name) throws Exception {
        Intent[] view = new Intent[1];
        waitFor("the PDF viewer", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                view[0] = next;
            }
            return view[0] != null;
        });
        assertTrue(view[0].getData().toString(), view[0].getData().toString().endsWith("/DER/" + name));
        File file = new File(Environment.getExternalStorageDirectory(), "DER/" + name);
        try (PDDocument document = Loader.loadPDF(file)) {
            return new PDFTextStripper().getText(document);
        }
    }

    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.android.camera";
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Camera";
        return info;
    }

    /** A small picture of a page, as the camera or the gallery would hand it back. */
    private static void jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
