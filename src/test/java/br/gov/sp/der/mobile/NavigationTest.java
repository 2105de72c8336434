package br.gov.sp.der.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaInicialFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Pesquisa.PesquisaDefesaFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondInicialFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa.PesquisaIndicacaoCondutorFragment;
import br.gov.sp.der.mobile.fragment.InicialFragment;
import br.gov.sp.der.mobile.fragment.Multas.PesquisaMultaFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEInicialFragment;
import br.gov.sp.der.mobile.fragment.PAE.Pesquisa.PesquisaPAEFragment;
import br.gov.sp.der.mobile.fragment.PesquisaRecursoFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosInicialFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Pesquisa.PesquisaRecursosFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1 start, J2 drawer and back, J3 start screen. */
public class NavigationTest extends AppTest {

    @Test
    public void splashOpensTheStartScreen() {
        MainLayoutActivity main = start();
        assertScreen(main, InicialFragment.class);
        RecyclerView list = main.findViewById(R.id.recycler_menu_inicial);
        assertEquals(5, list.getAdapter().getItemCount());
        assertShown(list, "Multa");
        assertShown(list, "Penalidade de Advertência");
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturns() {
        MainLayoutActivity main = start();
        Object[][] entries = {
                {R.id.left_menu_list, "Defesas / Recursos", PesquisaRecursoFragment.class},
                {R.id.left_menu_list, "Defesa de Autuação", PesquisaDefesaFragment.class},
                {R.id.left_menu_list, "Indicação de Condutor", PesquisaIndicacaoCondutorFragment.class},
                {R.id.left_menu_list, "Multa", PesquisaMultaFragment.class},
                {R.id.left_menu_list, "Penalidade de Advertência", PesquisaPAEFragment.class},
                {R.id.left_menu_list_cadastrar, "Defesa de Autuação", CadDefesaInicialFragment.class},
                {R.id.left_menu_list_cadastrar, "Indicação de Condutor", CadIndCondInicialFragment.class},
                {R.id.left_menu_list_cadastrar, "Penalidade de Advertência", CadPAEInicialFragment.class},
        };
        for (Object[] entry : entries) {
            drawer(main, (Integer) entry[0], (String) entry[1]);
            assertScreen(main, (Class<?>) entry[2]);
        }
        shadowOf(main).clickMenuItem(R.id.action_home);
        assertScreen(main, InicialFragment.class);

        drawer(main, R.id.left_menu_list, "Multa");
        main.onBackPressed();
        assertScreen(main, InicialFragment.class);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue("a second back within 2 s exits", main.isFinishing());
    }

    @Test
    public void backAtTheStartExitsOnlyWithinTwoSeconds() {
        MainLayoutActivity main = start();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.exit_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startScreenItemsOfferSearchAndFiling() {
        MainLayoutActivity main = start();
        Object[][] items = {
                {0, DialogInterface.BUTTON_POSITIVE, PesquisaMultaFragment.class},
                {2, DialogInterface.BUTTON_POSITIVE, PesquisaRecursosFragment.class},
                {2, DialogInterface.BUTTON_NEGATIVE, CadRecursosInicialFragment.class},
                {1, DialogInterface.BUTTON_NEGATIVE, CadDefesaInicialFragment.class},
                {3, DialogInterface.BUTTON_POSITIVE, PesquisaIndicacaoCondutorFragment.class},
                {4, DialogInterface.BUTTON_NEGATIVE, CadPAEInicialFragment.class},
        };
        for (Object[] item : items) {
            startScreenItem(main, (Integer) item[0]);
            assertShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pesquisar");
            dialogButton((Integer) item[1]);
            assertScreen(main, (Class<?>) item[2]);
        }
    }
}
