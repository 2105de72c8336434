package stubserver;

import static stubserver.DerStubServer.mfAit;
import static stubserver.DerStubServer.pad;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the department's defences and appeals (Recursos): the REST list by Renavam with
 * its paging (Recurso/Renavam/...), the mainframe transactions WR10 (a fine by placa + AIT), WR11
 * (files an appeal, assigning its protocol) and WR12 (an appeal by placa + AIT), the upload
 * CMExt/Recurso/adicionar and the protocol PDF CMExt/Recurso/GerarPdf/protocolo. Answers from
 * stubs/data/stubserver/recursos.json; appeals filed through WR11 are kept in memory beside the
 * data file's and found by the list, WR12 and the PDF.
 */
class RecursosRoutes {

    /** Rows a page of the Renavam list. */
    static final int PAGE = 3;

    private final DerStubServer server;
    private final JsonArray vehicles;
    private final JsonArray fines;
    /** The data file's defences and appeals, then those filed here, in filing order. */
    private final List<JsonObject> recursos = new ArrayList<>();

    RecursosRoutes(DerStubServer server) {
        this.server = server;
        JsonObject data = DerStubServer.data("recursos.json");
        vehicles = data.getAsJsonArray("vehicles");
        fines = data.getAsJsonArray("fines");
        for (JsonElement e : data.getAsJsonArray("recursos")) {
            recursos.add(e.getAsJsonObject());
        }
        server.rest("Recurso/Renavam", this::list);
        server.rest("CMExt/Recurso/adicionar", this::upload);
        server.rest("CMExt/Recurso/GerarPdf/protocolo", this::pdf);
        server.transaction("WR10", this::wr10);
        server.transaction("WR11", this::wr11);
        server.transaction("WR12", this::wr12);
    }

    /** Recurso/Renavam/{r}[/Placa/{p}/Ait/{a}/Tipo/{t}]: a page of rows, after the given one if any. */
    private synchronized DerStubServer.Reply list(DerStubServer.Request request) {
        JsonObject vehicle = find(vehicles, "renavam", request.param("Renavam"));
        if (vehicle == null) {
            return DerStubServer.Reply.notFound("Nenhum veículo encontrado para o Renavam informado.");
        }
        String placa = str(vehicle, "placa");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : recursos) {
            if (str(r, "placa").equals(placa)) {
                rows.add(r);
            }
        }
        int from = 0;
        String ait = request.param("Ait");
        if (ait != null) {
            from = -1;
            for (int i = 0; i < rows.size(); i++) {
                if (key(str(rows.get(i), "ait")).equals(key(ait)) && str(rows.get(i), "tipo").equals(request.param("Tipo"))) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                return DerStubServer.Reply.notFound("Registro não encontrado.");
            }
        }
        if (from >= rows.size()) {
            return DerStubServer.Reply.notFound(from == 0 ? "Nenhuma defesa ou recurso encontrado para o veículo."
                    : "Não há mais registros.");
        }
        JsonArray page = new JsonArray();
        for (JsonObject r : rows.subList(from, Math.min(rows.size(), from + PAGE))) {
            JsonObject row = new JsonObject();
            row.addProperty("ait", str(r, "ait"));
            row.addProperty("protocolo", str(r, "protocolo"));
            row.addProperty("tipo", str(r, "tipo"));
            row.addProperty("resultado", resultado(str(r, "resultado")));
            row.addProperty("dtEntrega", date(str(r, "dtEntrega")));
            row.addProperty("dtResultado", date(str(r, "dtResultado")));
            page.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("renavam", str(vehicle, "renavam"));
        reply.addProperty("placa", placa);
        reply.add("recursos", page);
        return DerStubServer.Reply.json(reply);
    }

    /** WR10: placa (10) + AIT. Reply from 36: placa 10, AIT 10, município 30, dtInf 8, dtEnt 8, enq 4, dc 1, descEnq 200, nome 30. */
    private synchronized String wr10(String message) {
        JsonObject fine = fine(message, message.length());
        return pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")) + pad(str(fine, "municipio"), 30)
                + str(fine, "dtInf") + str(fine, "dtEnt") + pad(str(fine, "enq"), 4) + pad(str(fine, "dc"), 1)
                + pad(str(fine, "descEnq"), 200) + pad(owner(str(fine, "placa")), 30);
    }

    /**
     * WR11: WR10's fields sent back (placa 10, AIT 10, ...). Files the appeal (JARI, or CETRAN
     * when a JARI is on record) and replies from 36: placa 10, AIT 10, year 4, number 10, date 8,
     * time 6, intempestivo 1.
     */
    private synchronized String wr11(String message) {
        JsonObject fine = fine(message, 20);
        String tipo = "JARI";
        for (JsonObject r : appeals(fine)) {
            if (str(r, "tipo").equals("CETRAN")) {
                throw new DerStubServer.MfError("0020", "JA HA RECURSO EM SEGUNDA INSTANCIA PARA ESTA INFRACAO");
            }
            tipo = "CETRAN";
        }
        int n = server.newProtocol();
        String ano = DerStubServer.now("yyyy");
        String numero = String.format("%010d", n);
        String hoje = DerStubServer.now("yyyyMMdd");
        JsonObject r = new JsonObject();
        r.addProperty("placa", str(fine, "placa"));
        r.addProperty("ait", str(fine, "ait"));
        r.addProperty("tipo", tipo);
        r.addProperty("protocolo", ano + "." + numero);
        r.addProperty("dtEntrega", hoje);
        r.addProperty("horaEntrega", DerStubServer.now("HHmmss"));
        r.addProperty("resultado", "X");
        r.addProperty("processo", String.format("%08d", 80000 + n));
        r.addProperty("volume", "00000001");
        r.addProperty("intempestivo", hoje.compareTo(str(fine, "prazo")) > 0);
        recursos.add(r);
        return pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")) + ano + numero + hoje
                + str(r, "horaEntrega") + flag(r);
    }

    /**
     * WR12: placa (10) + AIT. Reply from 36 (WD12VO's layout): year 4, number 10, protocol date 8,
     * time 6, result 1, placa 10, AIT 10, nome 30, enq 4, dc 1, município code 5, dtInf 8,
     * município 30, processo 8, volume 8, intempestivo 1. One filed on paper has no protocol:
     * its year, number, date and time are zeros.
     */
    private synchronized String wr12(String message) {
        JsonObject fine = fine(message, message.length());
        List<JsonObject> appeals = appeals(fine);
        if (appeals.isEmpty()) {
            throw new DerStubServer.MfError("0012", "NAO HA RECURSO CADASTRADO PARA ESTA INFRACAO");
        }
        JsonObject r = appeals.get(appeals.size() - 1);
        String protocolo = str(r, "protocolo");
        String oficio = protocolo == null ? "00000000000000" : protocolo.replace(".", "");
        String quando = protocolo == null ? "00000000000000" : str(r, "dtEntrega") + str(r, "horaEntrega");
        return oficio + quando + str(r, "resultado") + pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait"))
                + pad(owner(str(fine, "placa")), 30) + pad(str(fine, "enq"), 4) + pad(str(fine, "dc"), 1)
                + pad(str(fine, "codMunicipio"), 5) + str(fine, "dtInf") + pad(str(fine, "municipio"), 30)
                + str(r, "processo") + str(r, "volume") + flag(r);
    }

    /**
     * The images of an appeal filed through WR11 (Gson RecursoImagens: placa, ait, ano,
     * protocolo, usuario, imagensBase64), kept under year + number. Replies plain text: "00",
     * then as WD03 (transaction, ip, user, date, time, placa 10, AIT 10, year 4, number 10,
     * processo 8, volume 8) and nome 30, intempestivo 1. Images that are not JPEG/PNG get 406.
     */
    private synchronized DerStubServer.Reply upload(DerStubServer.Request request) {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        String protocolo = str(body, "ano") + "." + str(body, "protocolo");
        JsonObject r = filed(protocolo);
        if (r == null || !str(r, "placa").equals(str(body, "placa")) || !key(str(r, "ait")).equals(key(str(body, "ait")))) {
            return DerStubServer.Reply.text("01" + pad("0030", 4) + pad("PROTOCOLO NAO ENCONTRADO", 73));
        }
        JsonArray images = body.getAsJsonArray("imagensBase64");
        if (images == null || images.size() == 0) {
            return new DerStubServer.Reply(406, "text/plain", "Nenhuma imagem");
        }
        for (JsonElement image : images) {
            if (!isImage(image.getAsString())) {
                return new DerStubServer.Reply(406, "text/plain", "Imagem corrompida");
            }
        }
        String key = protocolo.replace(".", "");
        server.uploads.computeIfAbsent(key, k -> new ArrayList<>()).add(request.body);
        return DerStubServer.Reply.text("00" + "WR03" + pad("127001", 6) + pad(str(body, "usuario"), 10)
                + DerStubServer.now("yyyyMMdd") + DerStubServer.now("HHmmss") + pad(str(r, "placa"), 10)
                + mfAit(str(r, "ait")) + key + str(r, "processo") + str(r, "volume")
                + pad(owner(str(r, "placa")), 30) + flag(r));
    }

    /** A protocol's PDF (Gson RecursoProtocolo), made from the request's fields, for a protocol on record. */
    private synchronized DerStubServer.Reply pdf(DerStubServer.Request request) throws IOException {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        String protocolo = body.has("protocolo") ? body.get("protocolo").getAsString().replace(".", "") : "";
        if (protocolo.length() != 14 || filed(protocolo.substring(0, 4) + "." + protocolo.substring(4)) == null) {
            return DerStubServer.Reply.notFound("Protocolo não encontrado.");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            fields.put(field.getKey(), field.getValue().isJsonNull() ? "" : field.getValue().getAsString().trim());
        }
        return Pdf.reply("DER - Protocolo de Recurso", fields);
    }

    /** The fine of a message starting with placa (10) and the AIT up to end, or the mainframe's error. */
    private JsonObject fine(String message, int end) {
        String placa = message.substring(0, Math.min(10, message.length())).trim();
        String ait = message.length() > 10 ? message.substring(10, Math.min(end, message.length())) : "";
        for (JsonElement e : fines) {
            JsonObject fine = e.getAsJsonObject();
            if (str(fine, "placa").equalsIgnoreCase(placa) && key(str(fine, "ait")).equals(key(ait))) {
                return fine;
            }
        }
        throw new DerStubServer.MfError("0001", "AUTO DE INFRACAO NAO ENCONTRADO PARA ESTA PLACA");
    }

    /** The appeals (not defences) on record for a fine, in filing order. */
    private List<JsonObject> appeals(JsonObject fine) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : recursos) {
            if (str(r, "placa").equals(str(fine, "placa")) && str(r, "ait").equals(str(fine, "ait"))
                    && !str(r, "tipo").equals("Defesa")) {
                out.add(r);
            }
        }
        return out;
    }

    private JsonObject filed(String protocolo) {
        for (JsonObject r : recursos) {
            if (protocolo.equals(str(r, "protocolo"))) {
                return r;
            }
        }
        return null;
    }

    private String owner(String placa) {
        JsonObject vehicle = find(vehicles, "placa", placa);
        return vehicle == null ? "" : str(vehicle, "proprietario");
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String flag(JsonObject r) {
        return r.get("intempestivo").getAsBoolean() ? "1" : "0";
    }

    /** AIT without spaces or hyphen: "1E 123456-7" gives "1E1234567". */
    private static String key(String ait) {
        return ait == null ? "" : ait.replace(" ", "").replace("-", "").trim().toUpperCase();
    }

    /** yyyyMMdd as dd/MM/yyyy; null stays null. */
    private static String date(String yyyyMMdd) {
        return yyyyMMdd == null ? null : yyyyMMdd.substring(6, 8) + "/" + yyyyMMdd.substring(4, 6) + "/" + yyyyMMdd.substring(0, 4);
    }

    private static String resultado(String code) {
        switch (code) {
            case "A": return "Advertência";
            case "B": return "Deferido";
            case "C": return "Reenquadra";
            case "D": return "Indeferido";
            case "L": return "Ilegalidade Partes";
            case "R": return "Deferido com ressalva";
            case "X": return "Em Julgamento";
            default: return "Não Conhecido";
        }
    }

    private static boolean isImage(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 3 && ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 || (b[0] & 0xff) == 0x89 && b[1] == 'P');
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
