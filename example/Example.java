/*
 * Sends a GET with an encoded query and then a JSON POST to the base address given as args[0],
 * printing each response body; the program needs that argument to run.
 */
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 示例：对第一个参数给出的地址发送一个带参数的GET和一个json POST，并打印响应
 */
public class Example {
	
	/**
	 * @param args args[0] 基础地址，例如 http://127.0.0.1:8000/
	 */
	public static void main(String[] args) {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("q", "hello world");
		System.out.println(ApacheHttpClient.doGet(args[0], query));
		
		// LinkedHashMap keeps insertion order, so Jackson writes the JSON as
		// {"name":"ibps","count":2}.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("name", "ibps");
		body.put("count", 2);
		System.out.println(ApacheHttpClient.doPost(args[0], body));
	}
}
