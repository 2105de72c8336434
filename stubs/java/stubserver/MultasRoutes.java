package stubserver;

import static stubserver.DerStubServer.str;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Fines: Multa/... REST routes of the stand-in, answered from stubs/data/stubserver/multas.json
 * (vehicles with their CTB fines and Embarcador fines). The lists page PAGE fines at a time: a
 * request naming a fine (its AIT, and for the CTB list its date and base too) asks for the fines
 * after it. Nothing found, or nothing after the fine named, answers the 4xx "Registro
 * inexistente." that RestService turns into its ServiceException. The replies carry only the
 * fields of the app's models (model/MultasList, MultasEmbarcadorRenavamList,
 * MultasEmbarcadorCpfList, MultaDetalhe, ImagemMulta): its Jackson mapper fails on unknown ones.
 * The paths asked for are kept in server.received under the route's prefix.
 */
class MultasRoutes {

    static final int PAGE = 5;
    static final String NOT_FOUND = "Registro inexistente.";

    private static final String[] MULTA = {"ait", "dataInfracao", "rodovia", "km", "metros", "pontuacao", "situacao", "base", "valorMulta"};
    private static final String[] MULTA_EMBARCADOR = {"ait", "dataInfracao", "rodovia", "km", "metros", "situacao", "valorMulta", "base"};
    private static final String[] DETALHE = {"ait", "rodovia", "acesso", "km", "metros", "sentido", "municipioInfracao", "horaInfracao",
            "dataInfracao", "codigoInfracao", "desdobramento", "baseLegal", "artigo", "inciso", "descricaoInfracao"};
    private static final String[] DETALHE_VEICULO = {"placa", "municipioPlaca", "ufPlaca", "marca", "especie"};

    private final DerStubServer server;

    MultasRoutes(DerStubServer server) {
        this.server = server;
        route("Multa/Renavam", this::ctb);
        route("Multa/Embarcador", this::embarcador);
        route("Multa/Placa", this::detalhe);
        route("Multa/Imagem", this::imagem);
    }

    private void route(String prefix, DerStubServer.Rest rest) {
        server.rest(prefix, request -> {
            server.received.computeIfAbsent(prefix, k -> new ArrayList<>()).add(String.join("/", request.segments));
            return rest.answer(request);
        });
    }

    /** Multa/Renavam/{r}[/Placa/{p}/Ait/{a}/DataInfracao/{ddMMyyyy}/Base/{b}] */
    private DerStubServer.Reply ctb(DerStubServer.Request request) {
        JsonObject veiculo = veiculo("renavam", request.param("Renavam"));
        if (veiculo == null || !samePlaca(veiculo, request)) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        List<JsonObject> multas = page(veiculo.getAsJsonArray("multas"), request, true);
        if (multas.isEmpty()) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("renavam", str(veiculo, "renavam"));
        reply.addProperty("placa", str(veiculo, "placa"));
        reply.add("multas", fields(multas, MULTA));
        return DerStubServer.Reply.json(reply);
    }

    /** Multa/Embarcador/Renavam/{r}[/Placa/{p}/Ait/{a}] or Multa/Embarcador/CpfCnpj/{d}[/Ait/{a}] */
    private DerStubServer.Reply embarcador(DerStubServer.Request request) {
        String documento = request.param("CpfCnpj");
        if (documento != null) {
            return embarcadorPorDocumento(documento, request);
        }
        JsonObject veiculo = veiculo("renavam", request.param("Renavam"));
        if (veiculo == null || !samePlaca(veiculo, request)) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        JsonArray todas = veiculo.getAsJsonArray("multasEmbarcador");
        List<JsonObject> multas = page(todas, request, false);
        if (multas.isEmpty()) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("data", DerStubServer.now("dd/MM/yyyy"));
        reply.addProperty("hora", DerStubServer.now("HH:mm:ss"));
        reply.addProperty("qtde", String.valueOf(todas.size()));
        reply.addProperty("renavam", str(veiculo, "renavam"));
        reply.addProperty("placa", str(veiculo, "placa"));
        reply.add("multasEmbarcador", fields(multas, MULTA_EMBARCADOR));
        return DerStubServer.Reply.json(reply);
    }

    private DerStubServer.Reply embarcadorPorDocumento(String documento, DerStubServer.Request request) {
        JsonArray todas = new JsonArray();
        for (JsonObject veiculo : veiculos()) {
            for (JsonElement e : veiculo.getAsJsonArray("multasEmbarcador")) {
                JsonObject multa = e.getAsJsonObject();
                if (documento.equals(str(multa, "embarcador"))) {
                    JsonObject linha = new JsonObject();
                    linha.addProperty("placa", str(veiculo, "placa"));
                    for (String f : MULTA_EMBARCADOR) {
                        linha.add(f.equals("dataInfracao") ? "dataInfrac" : f, multa.get(f));
                    }
                    todas.add(linha);
                }
            }
        }
        List<JsonObject> multas = page(todas, request, false);
        if (multas.isEmpty()) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cpfCnpj", documento);
        JsonArray list = new JsonArray();
        multas.forEach(list::add);
        reply.add("multasEmbarcador", list);
        return DerStubServer.Reply.json(reply);
    }

    /** Multa/Placa/{p}/Ait/{a}/Base/{b}: a CTB or Embarcador fine of that vehicle. */
    private DerStubServer.Reply detalhe(DerStubServer.Request request) {
        JsonObject veiculo = veiculo("placa", request.param("Placa"));
        JsonObject multa = veiculo == null ? null : multa(veiculo, request.param("Ait"));
        if (multa == null || !str(multa, "base").equals(request.param("Base"))) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        JsonObject reply = new JsonObject();
        for (String f : DETALHE_VEICULO) {
            reply.add(f, veiculo.get(f));
        }
        for (String f : DETALHE) {
            reply.add(f, multa.get(f));
        }
        return DerStubServer.Reply.json(reply);
    }

    /** Multa/Imagem/Placa/{p}/Ait/{a}/CodigoInfracao/{c}: a PNG drawn from the fine, in Base64. */
    private DerStubServer.Reply imagem(DerStubServer.Request request) throws IOException {
        JsonObject veiculo = veiculo("placa", request.param("Placa"));
        JsonObject multa = veiculo == null ? null : multa(veiculo, request.param("Ait"));
        if (multa == null || !str(multa, "codigoInfracao").equals(request.param("CodigoInfracao"))) {
            return DerStubServer.Reply.notFound(NOT_FOUND);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("imagem", Base64.getEncoder().encodeToString(png(multa)));
        return DerStubServer.Reply.json(reply);
    }

    /**
     * A 240x160 picture of the road at the fine's place: a lane band, the vehicle placed along it by
     * the metros, its colour taken from the AIT, and one mark per digit of the infraction code.
     */
    static byte[] png(JsonObject multa) throws IOException {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x6B8E23));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 60, 240, 60);
        g.setColor(Color.WHITE);
        for (int x = 0; x < 240; x += 30) {
            g.fillRect(x, 88, 16, 4);
        }
        int x = Integer.parseInt(str(multa, "metros")) * 200 / 1000;
        g.setColor(new Color(str(multa, "ait").hashCode() & 0xFFFFFF));
        g.fillRect(x, 70, 40, 16);
        String codigo = str(multa, "codigoInfracao");
        for (int i = 0; i < codigo.length(); i++) {
            int h = 4 + 4 * (codigo.charAt(i) - '0');
            g.setColor(Color.YELLOW);
            g.fillRect(10 + 14 * i, 50 - h, 10, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The page of fines asked for: the first PAGE, or the PAGE after the fine the request names
     * (by AIT; the CTB list also by date, sent without its slashes, and base). Empty when that
     * fine is not in the list or is its last.
     */
    private static List<JsonObject> page(JsonArray multas, DerStubServer.Request request, boolean ctb) {
        String ait = request.param("Ait");
        int from = 0;
        if (ait != null) {
            from = -1;
            for (int i = 0; i < multas.size(); i++) {
                JsonObject m = multas.get(i).getAsJsonObject();
                if (str(m, "ait").equals(ait) && (!ctb || (str(m, "dataInfracao").replace("/", "").equals(request.param("DataInfracao"))
                        && str(m, "base").equals(request.param("Base"))))) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                return new ArrayList<>();
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = from; i < multas.size() && i < from + PAGE; i++) {
            out.add(multas.get(i).getAsJsonObject());
        }
        return out;
    }

    /** The request's Placa, when it names one, must be the vehicle's. */
    private static boolean samePlaca(JsonObject veiculo, DerStubServer.Request request) {
        String placa = request.param("Placa");
        return placa == null || placa.equalsIgnoreCase(str(veiculo, "placa"));
    }

    private static JsonObject multa(JsonObject veiculo, String ait) {
        for (String list : new String[]{"multas", "multasEmbarcador"}) {
            for (JsonElement e : veiculo.getAsJsonArray(list)) {
                if (str(e.getAsJsonObject(), "ait").equals(ait)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject veiculo(String field, String value) {
        for (JsonObject v : veiculos()) {
            if (str(v, field).equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }

    private static List<JsonObject> veiculos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : DerStubServer.data("multas.json").getAsJsonArray("veiculos")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray fields(List<JsonObject> multas, String[] names) {
        JsonArray out = new JsonArray();
        for (JsonObject m : multas) {
            JsonObject o = new JsonObject();
            for (String f : names) {
                o.add(f, m.get(f));
            }
            out.add(o);
        }
        return out;
    }
}
