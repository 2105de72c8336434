/*
 * Calls a remote REST service over HTTP and turns its replies or failures into model objects or a
 * ServiceException. The constructor builds one RestTemplate with a JSON converter and one set of
 * headers: JSON content type plus basic authentication. Every request reuses that template and
 * header set. The GET lookups build their URL as alternating name/value path segments through
 * friendlyUrlParser. They pass each reply to parseResponse, and their catch clauses turn client
 * errors, connection failures and anything else into ServiceException messages. The POST calls for
 * driver indication send a body object and check the status and a code in the reply themselves,
 * while image and PDF replies arrive as Base64 text and are decoded here.
 */
package br.gov.sp.der.mobile.connection.rest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.EnvioImagemCM;
import br.gov.sp.der.mobile.model.ImagemMulta;
import br.gov.sp.der.mobile.model.IndicacaoCondutor;
import br.gov.sp.der.mobile.model.IndicacaoCondutorFormTO;
import br.gov.sp.der.mobile.model.JsonRespMF;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.MultasEmbarcadorCpfList;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PdfResponseVO;
import br.gov.sp.der.mobile.model.PesquisaImagemMultaTO;
import br.gov.sp.der.mobile.model.PesquisaMultaDetalheTO;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorCpfTO;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.model.PesquisaRecursoTO;
import br.gov.sp.der.mobile.model.RecursosList;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class RestService {
	/**
	 * Shared by every request of this instance and filled only in the constructor, so any later
	 * change to it would reach all following calls.
	 */
	HttpHeaders requestHeaders = new HttpHeaders();
	private RestTemplate template = null;
	/**
	 * Read once per instance from the der.server system property, falling back to the built-in
	 * address. It must end with a slash, because the methods append paths such as "Recurso"
	 * directly to it.
	 */
	private String urlBase = System.getProperty("der.server", "https://service.example/rs/");

	/**
	 * Adds Jackson to the template's converters so JSON bodies map to and from the model classes,
	 * then stores content type and basic credentials in the shared headers.
	 */
	public RestService() {
		template = new RestTemplate();
		template.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		HttpBasicAuthentication authHeader = new HttpBasicAuthentication("API_USER", "API_PASSWORD");
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.setAuthorization(authHeader);
	}

	/**
	 * Sends the text to the MF/Send path by GET and returns the reply once parseResponse has
	 * checked it for a body and an error flag.
	 */
	public JsonRespMF sendToMainframe(String message) throws ServiceException {
		// The text goes into the path as given, so any slash in it starts a new path segment. It
		// is passed as the template's variable, so braces in it are sent as text.
		String url = urlBase + "MF/Send/{message}";

		try {
			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<JsonRespMF> response = template.exchange(url, HttpMethod.GET, entity,
					JsonRespMF.class, message);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}

		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Renavam is always appended, and Ait and Tipo only when a Placa is present. For example,
	 * renavam 123, placa ABC1234 and a null tipo give urlBase +
	 * "Recurso/Renavam/123/Placa/ABC1234".
	 */
	public RecursosList getRecursosList(PesquisaRecursoTO obj) throws ServiceException {

		String url = urlBase + "Recurso";

		url += friendlyUrlParser("Renavam", obj.getRenavam());

		if (obj.getPlaca() != null) {

			url += friendlyUrlParser("Placa", obj.getPlaca());

			if (obj.getAit() != null) {
				url += friendlyUrlParser("Ait", obj.getAit());
			}

			if (obj.getTipo() != null) {
				url += friendlyUrlParser("Tipo", obj.getTipo());
			}

		}

		try {

			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<RecursosList> response = template.exchange(url, HttpMethod.GET, entity,
					RecursosList.class);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Same path scheme as getRecursosList under "Multa", with DataInfracao and Base as optional
	 * segments that follow Placa.
	 */
	public MultasList getMultasList(PesquisaMultaTO obj) throws ServiceException {

		String url = urlBase + "Multa";

		url += friendlyUrlParser("Renavam", obj.getRenavam());

		if (obj.getPlaca() != null) {

			url += friendlyUrlParser("Placa", obj.getPlaca());

			if (obj.getAit() != null) {
				url += friendlyUrlParser("Ait", obj.getAit());
			}

			if (obj.getDataInfracao() != null) {
				// Every slash is stripped from the date so it stays a single path segment; left
				// in, each slash would split it into several segments.
				url += friendlyUrlParser("DataInfracao", obj.getDataInfracao().replaceAll("/", ""));
			}

			if (obj.getBase() != null) {
				url += friendlyUrlParser("Base", obj.getBase());
			}

		}
		System.out.println(url);
		try {

			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<MultasList> response = template.exchange(url, HttpMethod.GET, entity,
					MultasList.class);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			Log.v("RestService", "Erro na resposta" + ex.getMessage());
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Path root is shared with getMultasEmbarcadorPorCpfList. This variant starts with a Renavam
	 * segment and adds Placa, then Ait only under Placa.
	 */
	public MultasEmbarcadorRenavamList getMultasEmbarcadorPorRenavamList(PesquisaMultaEmbarcadorRenavamTO obj)
			throws ServiceException {

		String url = urlBase + "Multa/Embarcador";

		url += friendlyUrlParser("Renavam", obj.getRenavam());

		if (obj.getPlaca() != null) {

			url += friendlyUrlParser("Placa", obj.getPlaca());

			if (obj.getAit() != null) {
				url += friendlyUrlParser("Ait", obj.getAit());
			}

		}

		try {

			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<MultasEmbarcadorRenavamList> response = template.exchange(url,
					HttpMethod.GET, entity, MultasEmbarcadorRenavamList.class);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Starts the same "Multa/Embarcador" path with a CpfCnpj segment instead of Renavam. Ait is
	 * added whenever present, without needing a Placa.
	 */
	public MultasEmbarcadorCpfList getMultasEmbarcadorPorCpfList(PesquisaMultaEmbarcadorCpfTO obj) throws ServiceException {

		String url = urlBase + "Multa/Embarcador";

		// The document number passes through Mask.unmask before it goes into the path.
		url += friendlyUrlParser("CpfCnpj", Mask.unmask(obj.getCpfCnpj()));

		if (obj.getAit() != null) {
			url += friendlyUrlParser("Ait", obj.getAit());
		}

		try {

			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<MultasEmbarcadorCpfList> response = template.exchange(url,
					HttpMethod.GET, entity, MultasEmbarcadorCpfList.class);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * No Renavam segment here. With a null placa the request goes to the bare "Multa" path, and
	 * Ait and Base are only added after Placa.
	 */
	public MultaDetalhe getMultaDetalhe(PesquisaMultaDetalheTO obj) throws ServiceException {

		String url = urlBase + "Multa";

		if (obj.getPlaca() != null) {

			url += friendlyUrlParser("Placa", obj.getPlaca());

			if (obj.getAit() != null) {
				url += friendlyUrlParser("Ait", obj.getAit());
			}

			if (obj.getBase() != null) {
				url += friendlyUrlParser("Base", obj.getBase());
			}

		}

		try {

			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<MultaDetalhe> response = template.exchange(url, HttpMethod.GET, entity,
					MultaDetalhe.class);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Fetches the image record with the same Placa/Ait/CodigoInfracao path scheme and decodes its
	 * Base64 text into a Bitmap.
	 */
	public Bitmap getImagemMulta(PesquisaImagemMultaTO obj) throws ServiceException {

		String url = urlBase + "Multa/Imagem";

		if (obj.getPlaca() != null) {

			url += friendlyUrlParser("Placa", obj.getPlaca());

			if (obj.getAit() != null) {
				url += friendlyUrlParser("Ait", obj.getAit());
			}

			if (obj.getCodigoInfracao() != null) {
				url += friendlyUrlParser("CodigoInfracao", obj.getCodigoInfracao());
			}

		}

		try {

			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<ImagemMulta> response = template.exchange(url, HttpMethod.GET, entity,
					ImagemMulta.class);
			ImagemMulta imagemMulta = parseResponse(response);
			// Invalid Base64 makes decode throw IllegalArgumentException, which the Throwable
			// clause turns into the generic internal-error message.
			byte[] imageAsBytes = Base64.decode(imagemMulta.getImagem(), Base64.DEFAULT);
			// BitmapFactory returns null, not an exception, when the bytes are not a decodable
			// image, so callers can receive null.
			return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Builds the upload body from the arguments and POSTs it. Unlike the GET methods there is no
	 * try/catch, so exceptions from the exchange reach the caller as RestTemplate throws them.
	 */
	public void sendImagemIndicacaoCondutor(Context context, String placa, String ait, String ano, String protocolo, List<String> imagensBase64,
			String cnhInter, String dataNascInter, String localNascInter, String codPaisInter, String dataExpInter, String dataValidInter,
			String categoriaInter) throws ServiceException {

		String url = urlBase + "CMExt/IndicacaoCondutor/adicionar";

		EnvioImagemCM envioImagemCMTO = new EnvioImagemCM();

		envioImagemCMTO.setPlaca(MyStringUtil.formatarPlaca(placa));
		envioImagemCMTO.setAit(MyStringUtil.formatarAit(ait));
		// Parsed before any request is made. A year that is not a number or lies outside
		// -32768..32767 throws NumberFormatException here, and nothing is sent.
		envioImagemCMTO.setAno(Short.parseShort(ano));
		envioImagemCMTO.setProtocolo(protocolo);
		envioImagemCMTO.setCnhInter(cnhInter);
		envioImagemCMTO.setDataNascInter(dataNascInter);
		envioImagemCMTO.setLocalNascInter(localNascInter);
		envioImagemCMTO.setCodPaisInter(codPaisInter);
		envioImagemCMTO.setDataExpInter(dataExpInter);
		envioImagemCMTO.setDataValidInter(dataValidInter);
		envioImagemCMTO.setCategoriaInter(categoriaInter);

		// The images go into a new list rather than the caller's. A null imagensBase64 fails in
		// the loop with a NullPointerException before the request.
		List<String> imagens = new ArrayList<String>();

		for (String imagem : imagensBase64) {
			imagens.add(imagem);
		}

		envioImagemCMTO.setImagensBase64(imagens);
		// Every upload from this method is sent under this one fixed user value.
		envioImagemCMTO.setUsuario("INDCONAND1");

		// The body is serialized to JSON by the Jackson converter added in the constructor.
		HttpEntity<?> entity = new HttpEntity<Object>(envioImagemCMTO, requestHeaders);
		ResponseEntity<Integer> response = template.exchange(url, HttpMethod.POST, entity, Integer.class);

		// Only an OK status with a body code of 2 or less counts as success. Any other status is
		// reported with the status in the message.
		if (response.getStatusCode() == HttpStatus.OK) {
			// The server answers with a status code; values above 2 mean the upload failed
			if (response.getBody() > 2) {
				throw new ServiceException("Erro ao enviar a imagem!");
			}
		} else if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
			throw new ServiceException("NÃO AUTORIZADO: " + response.getStatusCode());
		} else {
			throw new ServiceException("ERRO: " + response.getStatusCode());
		}
	}

	/**
	 * POSTs the form object and returns the decoded PDF bytes. The reply field holds either the
	 * Base64 document or a short failure code.
	 */
	public byte[] baixarFormIndicaCond(IndicacaoCondutorFormTO obj) throws ServiceException {

		String url = urlBase + "CMExt/IndicacaoCondutor/GerarPdf/formulario";

		HttpEntity<?> entity = new HttpEntity<Object>(obj, requestHeaders);
		ResponseEntity<PdfResponseVO> response = template.exchange(url, HttpMethod.POST, entity,
				PdfResponseVO.class);

		if (response.getStatusCode() == HttpStatus.OK) {
			// The exact strings "11" and "12" in the PDF field are treated as failure markers
			// rather than Base64 data. For these, the exception is raised before any decode is
			// tried.
			if ("11".equals(response.getBody().getPdfBase64()) || "12".equals(response.getBody().getPdfBase64())) {
				throw new ServiceException("Erro ao gerar o PDF!");
			}
			// Decodes with the same Base64 flags used for images. A body without the field would
			// fail here with a NullPointerException rather than a ServiceException.
			return Base64.decode(response.getBody().getPdfBase64().toString(), Base64.DEFAULT);
		} else if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
			throw new ServiceException("NÃO AUTORIZADO: " + response.getStatusCode());
		} else {
			throw new ServiceException("ERRO: " + response.getStatusCode());
		}
	}

	/**
	 * Same flow and failure codes as baixarFormIndicaCond, only aimed at the protocolo path.
	 */
	public byte[] baixarProtocoloIndicaCond(IndicacaoCondutorFormTO obj) throws ServiceException {

		String url = urlBase + "CMExt/IndicacaoCondutor/GerarPdf/protocolo";

		HttpEntity<?> entity = new HttpEntity<Object>(obj, requestHeaders);
		ResponseEntity<PdfResponseVO> response = template.exchange(url, HttpMethod.POST, entity,
				PdfResponseVO.class);

		if (response.getStatusCode() == HttpStatus.OK) {
			if ("11".equals(response.getBody().getPdfBase64()) || "12".equals(response.getBody().getPdfBase64())) {
				throw new ServiceException("Erro ao gerar o PDF!");
			}
			return Base64.decode(response.getBody().getPdfBase64().toString(), Base64.DEFAULT);
		} else if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
			throw new ServiceException("NÃO AUTORIZADO: " + response.getStatusCode());
		} else {
			throw new ServiceException("ERRO: " + response.getStatusCode());
		}
	}

	/**
	 * Renavam and Cnh segments are always appended, so a null value puts the text "null" in the
	 * path and an empty one leaves an empty segment. With renavam 123, an empty cnh and placa
	 * ABC1234, the path becomes
	 * .../Multa/IndicacaoCondutor/Renavam/123/Cnh//Placa/ABC1234/Ait/<ait>/Situacao/<situacao>.
	 */
	public IndicacaoCondutor getIndicacaoCondutorList(PesquisaMultaTO obj) throws ServiceException {

		String url = urlBase + "Multa/IndicacaoCondutor";

		url += friendlyUrlParser("Renavam", obj.getRenavam());
		url += friendlyUrlParser("Cnh", obj.getCnh());

		// Placa, Ait and Situacao are appended only when Placa is non-empty and Renavam is too.
		// Ait and Situacao are then added even if they are null.
		if ((obj.getRenavam() != null) && !obj.getRenavam().equals("")) {
			if ((obj.getPlaca() != null) && !obj.getPlaca().equals("")) {
				url += friendlyUrlParser("Placa", obj.getPlaca());
				url += friendlyUrlParser("Ait", obj.getAit());
				url += friendlyUrlParser("Situacao", obj.getSituacao());
			}
		}

		if ((obj.getCnh() != null) && !obj.getCnh().equals("")) {
			if ((obj.getPlaca() != null) && !obj.getPlaca().equals("")) {
				url += friendlyUrlParser("Placa", obj.getPlaca());
				url += friendlyUrlParser("Ait", obj.getAit());
				url += friendlyUrlParser("Situacao", obj.getSituacao());
			}
		}

		System.out.println(url);

		try {
			HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
			ResponseEntity<IndicacaoCondutor> response = template.exchange(url, HttpMethod.GET, entity,
					IndicacaoCondutor.class);
			return parseResponse(response);
		} catch (ServiceException se) {
			throw se;
		} catch (HttpClientErrorException ex) {
			try {
				JSONObject jObj = new JSONObject(ex.getResponseBodyAsString());
				throw new ServiceException(jObj.get("message").toString());
			} catch (JSONException e) {
				Log.v("RestService", "Erro na resposta");
				throw new ServiceException("Erro na resposta");
			}
		} catch (final ResourceAccessException ex) {

			throw new ServiceException("Sem conexão com o servidor. Tente novamente mais tarde.", ex);
		} catch (final Throwable ex) {
			Log.e("", "", ex);
			Log.v("RestService", ex.getClass().toString());
			throw new ServiceException("Ocorreu um erro interno.", ex);
		}
	}

	/**
	 * Returns "/" + name + "/" + value with no encoding. A null value becomes the text "null", and
	 * any slash inside the value adds extra path segments.
	 */
	private String friendlyUrlParser(String variavel, String valor) {
		return "/" + variavel + "/" + valor;
	}

	/**
	 * Every GET lookup funnels its reply through here. A reply with no body, or one whose hasError
	 * is true, becomes a ServiceException carrying the server's message or a generic one, and the
	 * body object is returned only when neither holds.
	 */
	private <T extends RestResponse> T parseResponse(ResponseEntity<T> entity) throws ServiceException {
		if (entity.hasBody()) {
			T obj = entity.getBody();

			if (obj.hasError()) {
				throw new ServiceException(obj.getMessage());
			} else {
				return obj;
			}

		} else {
			throw new ServiceException("Ocorreu um erro na transação.");
		}
	}
}
