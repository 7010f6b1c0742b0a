<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.board.ZipCodeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Zip codes by part of a town name (ZipCodeController).
	RowSet rows = new ZipCodeController().selectZipcode((String) params.get("DONG"));
%><!DOCTYPE html>
<html><head><title>Zip codes</title></head>
<body><%= table(rows) %></body></html>
