<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.board.BoardListItemController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The next list-item sequence (BoardListItemController.getSeq), four digits.
%><!DOCTYPE html>
<html><head><title>List items</title></head>
<body><p id="message">SEQ=<%= new BoardListItemController().getSeq() %></p></body></html>
