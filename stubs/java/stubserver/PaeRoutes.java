package stubserver;

import static stubserver.DerStubServer.mfAit;
import static stubserver.DerStubServer.pad;
import static stubserver.DerStubServer.str;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PAE (Penalidade de Advertência) part of the stand-in: mainframe transactions WP03 (fine and
 * driver by placa + AIT + CNH), WP04 (driver's address corrected), WP07 (request filed, protocol
 * assigned), WP06 (request looked up by placa + AIT) and the REST calls CMExt/PAE/adicionar
 * (images of a filed request) and CMExt/PAE/GerarPdf/protocolo (protocol PDF). Answers from
 * stubs/data/stubserver/pae.json; what the app files is kept in memory. Layouts are those the
 * app's presenters build and slice (CadPAE*Presenter, PesquisaPAEPresenter, WP09).
 */
class PaeRoutes {

    private static final String MARKER = "CADPAEAND1";

    private final DerStubServer server;
    /** Fines by key(placa, ait). */
    private final Map<String, JsonObject> fines = new HashMap<>();
    /** Drivers by CNH (registro, 11 digits); WP04 corrects their address here. */
    private final Map<String, JsonObject> drivers = new HashMap<>();
    private final JsonObject municipios;
    /** PAE requests by key(placa, ait): those on record and those filed through WP07. */
    private final Map<String, JsonObject> requests = new HashMap<>();

    PaeRoutes(DerStubServer server) {
        this.server = server;
        JsonObject data = DerStubServer.data("pae.json");
        for (JsonElement e : data.getAsJsonArray("multas")) {
            fines.put(key(str(e, "placa"), str(e, "ait")), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("condutores")) {
            drivers.put(str(e, "registro"), e.getAsJsonObject());
        }
        municipios = data.getAsJsonObject("municipios");
        for (JsonElement e : data.getAsJsonArray("pedidos")) {
            requests.put(key(str(e, "placa"), str(e, "ait")), e.getAsJsonObject());
        }
        server.transaction("WP03", this::wp03);
        server.transaction("WP04", this::wp04);
        server.transaction("WP07", this::wp07);
        server.transaction("WP06", this::wp06);
        server.rest("CMExt/PAE/adicionar", this::adicionar);
        server.rest("CMExt/PAE/GerarPdf/protocolo", this::pdf);
    }

    /** placa(10) ait(10) registro(11) uf(2) email(100). */
    private String wp03(String message) {
        Fields f = new Fields(message);
        String placa = f.next(10), ait = f.next(10), registro = f.next(11), uf = f.next(2), email = f.next(100);
        f.end();
        JsonObject fine = fine(placa, ait);
        JsonObject driver = driverOf(fine, registro, uf);
        if (requests.containsKey(key(str(fine, "placa"), str(fine, "ait")))) {
            throw new DerStubServer.MfError("0012", "JA HA SOLICITACAO DE ADVERTENCIA PARA ESTE AIT");
        }
        String mail = email.isBlank() ? str(driver, "email").toUpperCase() : email;
        return fineHead(fine, driver) + pad(str(fine, "descEnq"), 200) + fineBody(fine, driver)
                + pad(mail, 100) + pad(str(driver, "ufEnd"), 2);
    }

    /** The WP03 record with the address typed by the user: the address is kept and echoed. */
    private String wp04(String message) {
        Fields f = new Fields(message);
        JsonObject fine = fine(f.next(10), f.next(10));
        JsonObject driver = driverOf(fine, f.next(11), f.next(2));
        f.next(4 + 1 + 8 + 5 + 30 + 30);
        String endereco = f.next(30), numero = f.next(5), complemento = f.next(10), bairro = f.next(15);
        String cep = f.next(8), municipio = f.next(5), cidade = f.next(30);
        f.next(8 + 8 + 8);
        String ufEnd = f.next(2), email = f.next(100);
        f.end();
        driver.addProperty("endereco", endereco.trim());
        driver.addProperty("numero", numero);
        driver.addProperty("complemento", complemento.trim());
        driver.addProperty("bairro", bairro.trim());
        driver.addProperty("cep", cep);
        driver.addProperty("municipio", municipioCode(cidade.trim(), municipio));
        driver.addProperty("descMunicipio", cidade.trim());
        driver.addProperty("ufEnd", ufEnd);
        driver.addProperty("email", email.trim());
        return fineHead(fine, driver) + fineBody(fine, driver) + pad(ufEnd, 2) + pad(email, 100)
                + "0000" + "0000000000";
    }

    /** Files the request: data(8) hora(6) then the WP04 record without processo and volume. */
    private String wp07(String message) {
        Fields f = new Fields(message);
        f.next(8 + 6);
        String placa = f.next(10), ait = f.next(10);
        JsonObject fine = fine(placa, ait);
        JsonObject driver = driverOf(fine, f.next(11), f.next(2));
        f.next(4 + 1 + 8 + 5 + 30 + 30 + 30 + 5 + 10 + 15 + 8 + 5 + 30 + 8 + 2 + 100);
        f.end();
        String key = key(placa, ait);
        if (requests.containsKey(key)) {
            throw new DerStubServer.MfError("0012", "JA HA SOLICITACAO DE ADVERTENCIA PARA ESTE AIT");
        }
        JsonObject request = new JsonObject();
        request.addProperty("placa", str(fine, "placa"));
        request.addProperty("ait", str(fine, "ait"));
        request.addProperty("anoOf", DerStubServer.now("yyyy"));
        request.addProperty("numOf", zeros(String.valueOf(server.newProtocol()), 10));
        request.addProperty("dataProt", DerStubServer.now("yyyyMMdd"));
        request.addProperty("horaProt", DerStubServer.now("HHmmss"));
        request.addProperty("result", "X");
        request.addProperty("registro", str(driver, "registro"));
        requests.put(key, request);
        return pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")) + zeros(str(fine, "processo"), 8)
                + zeros(str(fine, "volume"), 8) + str(request, "anoOf") + str(request, "numOf")
                + str(request, "dataProt") + str(request, "horaProt");
    }

    /** placa(10) ait, framed by the marker on both sides: the trailing one is dropped. */
    private String wp06(String message) {
        String m = message.endsWith(MARKER) ? message.substring(0, message.length() - MARKER.length()) : message;
        if (m.length() < 11) {
            throw new DerStubServer.MfError("0002", "MENSAGEM COM TAMANHO INVALIDO");
        }
        JsonObject fine = fine(m.substring(0, 10), m.substring(10));
        JsonObject request = requests.get(key(str(fine, "placa"), str(fine, "ait")));
        if (request == null) {
            throw new DerStubServer.MfError("0013", "NAO HA SOLICITACAO DE ADVERTENCIA PARA ESTE AIT");
        }
        JsonObject driver = drivers.get(str(fine, "registro"));
        return str(request, "anoOf") + str(request, "numOf") + str(request, "dataProt") + str(request, "horaProt")
                + str(request, "result") + pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait"))
                + pad(str(driver, "nome"), 30) + pad("", 3) + str(driver, "registro") + str(driver, "uf")
                + pad(str(fine, "dMunInf"), 30) + str(fine, "dtLimi") + str(fine, "dtPost")
                + zeros(str(driver, "cpf"), 14) + pad(str(driver, "rg"), 11) + pad(str(driver, "ufRg"), 2)
                + str(fine, "enq") + str(fine, "dcEnq") + zeros(str(fine, "processo"), 8) + zeros(str(fine, "volume"), 8);
    }

    /**
     * PAEImagens: the images of the request filed under ano + protocolo. Answers the WP09 text:
     * code, transaction, ip, user, date, time, placa, AIT, ano, number, processo, volume.
     */
    private DerStubServer.Reply adicionar(DerStubServer.Request r) {
        JsonObject body = DerStubServer.GSON.fromJson(r.body, JsonObject.class);
        String ano = str(body, "ano"), num = str(body, "protocolo");
        JsonObject request = requests.get(key(str(body, "placa"), str(body, "ait")));
        if (request == null || !ano.equals(str(request, "anoOf")) || !num.equals(str(request, "numOf"))) {
            return DerStubServer.Reply.text("01" + "0014" + pad("PROTOCOLO NAO ENCONTRADO PARA A PLACA E O AIT", 73));
        }
        JsonArray images = body.getAsJsonArray("imagensBase64");
        if (images == null || images.size() == 0) {
            return new DerStubServer.Reply(406, "text/plain", "Nenhuma imagem");
        }
        try {
            for (JsonElement image : images) {
                Base64.getDecoder().decode(image.getAsString());
            }
        } catch (IllegalArgumentException e) {
            return new DerStubServer.Reply(406, "text/plain", "Imagem corrompida");
        }
        synchronized (server.uploads) {
            server.uploads.computeIfAbsent(ano + "." + num, k -> new java.util.ArrayList<>()).add(r.body);
        }
        JsonObject fine = fines.get(key(str(body, "placa"), str(body, "ait")));
        return DerStubServer.Reply.text("00" + "WP09" + pad("127001", 6) + pad(str(body, "usuario"), 10)
                + DerStubServer.now("yyyyMMdd") + DerStubServer.now("HHmmss") + pad(str(fine, "placa"), 10)
                + mfAit(str(fine, "ait")) + ano + num + zeros(str(fine, "processo"), 8) + zeros(str(fine, "volume"), 8));
    }

    /** PAEProtocolo: a PDF of the request's fields. */
    private DerStubServer.Reply pdf(DerStubServer.Request r) throws IOException {
        JsonObject body = DerStubServer.GSON.fromJson(r.body, JsonObject.class);
        if (body == null || str(body, "protocolo").isBlank()) {
            return DerStubServer.Reply.notFound("Protocolo não informado");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Protocolo", str(body, "protocolo"));
        fields.put("Data", str(body, "protocoloData"));
        fields.put("Hora", str(body, "protocoloHora"));
        fields.put("Placa", str(body, "placa"));
        fields.put("AIT", str(body, "ait"));
        fields.put("Requerente", str(body, "requerente"));
        fields.put("Enquadramento", str(body, "enquadramento"));
        fields.put("Processo", str(body, "processo"));
        fields.put("Volume", str(body, "volume"));
        return Pdf.reply("Penalidade de Advertência por Escrito - Protocolo", fields);
    }

    private JsonObject fine(String placa, String ait) {
        JsonObject fine = fines.get(key(placa, ait));
        if (fine == null) {
            throw new DerStubServer.MfError("0010", "AIT NAO ENCONTRADO PARA A PLACA INFORMADA");
        }
        return fine;
    }

    /** The driver of the fine, who must be the one whose CNH and UF were given. */
    private JsonObject driverOf(JsonObject fine, String registro, String uf) {
        JsonObject driver = drivers.get(str(fine, "registro"));
        if (!registro.equals(str(driver, "registro")) || !uf.equalsIgnoreCase(str(driver, "uf"))) {
            throw new DerStubServer.MfError("0011", "REGISTRO DE HABILITACAO NAO CONFERE COM O CONDUTOR DO AIT");
        }
        return driver;
    }

    /** placa, AIT, registro, uf, enq, dcEnq: the start of the WP03 and WP04 records. */
    private static String fineHead(JsonObject fine, JsonObject driver) {
        return pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")) + str(driver, "registro") + str(driver, "uf")
                + str(fine, "enq") + str(fine, "dcEnq");
    }

    /** dtInf to volume: the middle of the WP03 and WP04 records. */
    private static String fineBody(JsonObject fine, JsonObject driver) {
        return str(fine, "dtInf") + str(fine, "munInf") + pad(str(fine, "dMunInf"), 30) + pad(str(driver, "nome"), 30)
                + pad(str(driver, "endereco"), 30) + zeros(str(driver, "numero"), 5) + pad(str(driver, "complemento"), 10)
                + pad(str(driver, "bairro"), 15) + zeros(str(driver, "cep"), 8) + zeros(str(driver, "municipio"), 5)
                + pad(str(driver, "descMunicipio"), 30) + str(fine, "dTent") + zeros(str(fine, "processo"), 8)
                + zeros(str(fine, "volume"), 8);
    }

    /** The code of a municipality named by the user; as sent when the name is not known. */
    private String municipioCode(String name, String sent) {
        for (Map.Entry<String, JsonElement> e : municipios.entrySet()) {
            if (e.getValue().getAsString().equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        return sent;
    }

    /** Fines and requests are found by placa and AIT, whatever their spacing and case. */
    private static String key(String placa, String ait) {
        return placa.trim().toUpperCase() + "|" + ait.replace(" ", "").replace("-", "").trim().toUpperCase();
    }

    private static String zeros(String value, int width) {
        String s = value.length() > width ? value.substring(value.length() - width) : value;
        return "0".repeat(width - s.length()) + s;
    }

    /** Reads a fixed-width message field by field; the whole message must be used. */
    private static class Fields {
        private final String message;
        private int at;

        Fields(String message) {
            this.message = message;
        }

        String next(int width) {
            if (at + width > message.length()) {
                throw new DerStubServer.MfError("0002", "MENSAGEM COM TAMANHO INVALIDO");
            }
            at += width;
            return message.substring(at - width, at);
        }

        void end() {
            if (at != message.length()) {
                throw new DerStubServer.MfError("0002", "MENSAGEM COM TAMANHO INVALIDO");
            }
        }
    }
}
